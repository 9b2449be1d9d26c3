/*
 * Loads two short lookup tables from a resource, and provides atan2, acos and an int abs using
 * only double arithmetic and Math.sqrt. loadTables reads "/misc.bin" as one skipped int, then for
 * each table a short count followed by that many shorts. The trig methods are built as a chain:
 * atan2 calls atanSigned, which calls atanReduced, which calls atanRational, and asin and acos
 * reuse atanSigned.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MathTables {
	public static short[] spinTable;
	public static short[] secondaryTable;

	public MathTables() {
	}

	/**
	 * An IOException part-way leaves the tables as far as they were filled, without a report; a
	 * missing resource ends in a printed NullPointerException. A count of 0 gives an empty table.
	 */
	public static final void loadTables(Class clazz) {
		InputStream dataStream = null;
		DataInputStream inputStream = null;
		int m = 0;
		try {
			dataStream = clazz.getResourceAsStream("/misc.bin");
			inputStream = new DataInputStream(dataStream);
			inputStream.readInt();
			spinTable = new short[inputStream.readShort()];
			for (m = 0; m < spinTable.length; ++m) {
				spinTable[m] = inputStream.readShort();
			}
			secondaryTable = new short[inputStream.readShort()];
			for (m = 0; m < secondaryTable.length; ++m) {
				secondaryTable[m] = inputStream.readShort();
			}
		} catch (IOException e) {
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			try {
				dataStream.close();
			} catch (IOException e) {
			}
		}
		System.gc();
	}

	// Rational approximation of atan on the reduced range
	private static double atanRational(double d) {
		double sq = d * d;
		double numerator = 16.15364129822302 * sq + 268.42548195503974;
		numerator = numerator * sq + 1153.029351540485;
		numerator = numerator * sq + 1780.406316433197;
		numerator = numerator * sq + 896.7859740366387;
		double denominator = (sq + 58.95697050844462) * sq + 536.2653740312153;
		denominator = denominator * sq + 1666.7838148816338;
		denominator = denominator * sq + 2079.33497444541;
		denominator = denominator * sq + 896.7859740366387;
		return d * (numerator / denominator);
	}

	/**
	 * Reduces the range using tan(π/8) ≈ 0.4142 and tan(3π/8) ≈ 2.4142. Large values use atan(x) =
	 * π/2 − atan(1/x), and the middle band uses π/4 + atan((x−1)/(x+1)); for example, x = 1 maps
	 * to 0, giving π/4.
	 */
	private static double atanReduced(double tangent) {
		if (tangent < 0.41421356237309503D) {
			return atanRational(tangent);
		} else if (tangent > 2.414213562373095D) {
			return 1.5707963267948966D - atanRational(1.0D / tangent);
		}
		return 0.7853981633974483D + atanRational((tangent - 1.0D) / (tangent + 1.0D));
	}

	/**
	 * Uses the odd symmetry of atan; zero takes the second branch and still yields zero.
	 */
	private static double atanSigned(double d) {
		if (d > 0.0D)
			return atanReduced(d);
		
		return -atanReduced(-d);
	}

	public static double atan2(double y, double x) {
		// True when x is 0 or too small to change y, giving ±π/2 by the sign of y; (0, 0) returns
		// π/2.
		if (y + x == y)
			if (y >= 0.0D)
				return 1.5707963267948966D;
			else
				return -1.5707963267948966D;
		double angle = atanSigned(y / x);
		// Moves the result into the left half-plane; for example, (1, −1) gives atan(−1) = −π/4,
		// plus π is 3π/4, and (0, −1) gives π.
		if (x < 0.0D)
			if (angle <= 0.0D)
				angle += Math.PI;
			else
				angle -= Math.PI;
		return angle;
	}

	private static double asin(double d) {
		int negative = 0;
		if (d< 0.0) {
			d = -d;
			negative++;
		}

		if (d > 1.0) {
			return Double.NaN;
		}
		double cosine = Math.sqrt(1.0 - d * d);
		// Near ±1 the cosine is small, so the complement π/2 − atan(cos/d) avoids dividing by it;
		// d = 1 gives cosine 0, atan 0, and so π/2.
		if (d > 0.7) {
			d = 1.5707963267948966D - atanSigned(cosine / d);
		} else {
			d = atanSigned(d / cosine);
		}

		if (negative > 0) {
			d = -d;
		}

		return d;
	}

	/**
	 * For example, d = 0 gives π/2 − 0 = π/2; inputs outside [−1, 1] give NaN.
	 */
	public static double acos(double d) {
		if ((d > 1.0D) || (d < -1.0D)) {
			return Double.NaN;
		}
		return 1.5707963267948966D - asin(d);
	}

	/**
	 * Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
	 */
	public static final int abs(int number) {
		if (number < 0) {
			return -number;
		}
		return number;
	}
}
