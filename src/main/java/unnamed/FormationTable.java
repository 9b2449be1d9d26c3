/*
 * Holds per-stage lookup tables and places balls into numbered starting layouts. applyLayout
 * delegates to placeLayout. placeLayout writes positions into the first N entries of the caller's
 * ball array, stores N in the shared layoutBallCount and returns it. Every ball from index N to 16
 * then gets flag bits 0xe and is set to z = 13.28125, so the array must hold at least 17 allocated
 * balls. Each of the five public tables holds 13 entries.
 */
package unnamed;

public final class FormationTable
{
    /**
     * Ball count of the most recent layout. It is written only by placeLayout and read back by
     * applyLayout.
     */
    private static int layoutBallCount;
    public static final int stageShotFlags[] = {
        2, 1, 4, 8, 16, 1032, 0, 0, 0, 0, 
        0, 0, 0
    };
    /**
     * Holds three ascending score thresholds per entry. The first six rows share 500/700/1000 and
     * the last seven differ.
     */
    public static final int stageMedalScores[][] = {
        {
            500, 700, 1000
        }, {
            500, 700, 1000
        }, {
            500, 700, 1000
        }, {
            500, 700, 1000
        }, {
            500, 700, 1000
        }, {
            500, 700, 1000
        }, {
            400, 1400, 3000
        }, {
            600, 1900, 3700
        }, {
            1000, 1350, 4500
        }, {
            3750, 5000, 11000
        }, {
            3000, 5000, 7000
        }, {
            2500, 4000, 6000
        }, {
            2500, 4000, 6000
        }
    };
    public static final int survivalMedalScores[] = {
        2000, 5000, 12000
    };
    public static final int durations[] = {
        -1, -1, -1, -1, -1, -1, 30, 40, 30, 30, 
        20, 30, 30
    };
    public static final int stageGameTypes[] = {
        122, 122, 122, 122, 122, 122, 122, 123, 123, 123, 
        123, 123, 122
    };

    public FormationTable()
    {
    }

    /**
     * Returns the count through the shared field that placeLayout sets, not from the call's own
     * result.
     */
    public static final int applyLayout(Ball balls[], int layoutId)
    {
        placeLayout(layoutId, balls);
        return layoutBallCount;
    }

    private static final int placeLayout(int layoutId, Ball balls[])
    {
        int ballCount = 0;
        // Inset that pulls balls in from the ±80.71875 and ±169.375 extents. Every placed ball
        // sits at z = -6.640625, which is -diameter / 2.
        float diameter = 13.28125F;
        // Each case increments ballCount once per ball it writes, so the count equals the highest
        // written index plus one. An id outside 0..12 places nothing and leaves the count at 0.
        switch(layoutId)
        {
        case 0:
            ballCount++;
            // Layouts 0 to 5 place two or three balls at fixed coordinates with no inset
            // arithmetic.
            balls[0].position.set(40.359375F, -84.6875F, -6.640625F);
            ballCount++;
            balls[1].position.set(-14.3125F, 102.96875F, -6.640625F);
            ballCount++;
            balls[2].position.set(-74.078125F, 162.73438F, -6.640625F);
            break;

        case 1:
            ballCount++;
            balls[0].position.set(74.078125F, 112.916664F, -6.640625F);
            ballCount++;
            balls[1].position.set(0.0F, 84.6875F, -6.640625F);
            break;

        case 2:
            ballCount++;
            balls[0].position.set(74.078125F, 112.916664F, -6.640625F);
            ballCount++;
            balls[1].position.set(60.796875F, 0.0F, -6.640625F);
            break;

        case 3:
            ballCount++;
            balls[0].position.set(74.078125F, 162.73438F, -6.640625F);
            ballCount++;
            balls[1].position.set(-47.515625F, 102.96875F, -6.640625F);
            ballCount++;
            balls[2].position.set(-74.078125F, 142.8125F, -6.640625F);
            break;

        case 4:
            ballCount++;
            balls[0].position.set(-74.078125F, -112.916664F, -6.640625F);
            ballCount++;
            balls[1].position.set(-60.796875F, -33.875F, -6.640625F);
            ballCount++;
            balls[2].position.set(-60.796875F, 6.640625F, -6.640625F);
            break;

        case 5:
            ballCount++;
            balls[0].position.set(0.0F, -112.916664F, -6.640625F);
            ballCount++;
            balls[1].position.set(-67.4375F, 0.0F, -6.640625F);
            ballCount++;
            balls[2].position.set(-67.4375F, 156.09375F, -6.640625F);
            break;

        // Puts one ball at the centre, two side balls and four corner balls, each inset one
        // diameter. For example x = -80.71875 + 13.28125 = -67.4375 and y = 169.375 - 13.28125 =
        // 156.09375, the same values written literally in layout 5.
        case 6:
            ballCount++;
            balls[0].position.set(0.0F, 0.0F, -6.640625F);
            ballCount++;
            balls[1].position.set(-80.71875F + diameter, 0.0F, -6.640625F);
            ballCount++;
            balls[2].position.set(80.71875F - diameter, 0.0F, -6.640625F);
            ballCount++;
            balls[3].position.set(-80.71875F + diameter, -169.375F + diameter, -6.640625F);
            ballCount++;
            balls[4].position.set(-80.71875F + diameter, 169.375F - diameter, -6.640625F);
            ballCount++;
            balls[5].position.set(80.71875F - diameter, -169.375F + diameter, -6.640625F);
            ballCount++;
            balls[6].position.set(80.71875F - diameter, 169.375F - diameter, -6.640625F);
            break;

        // Offsets here are built from diameter. Balls 5 and 6 sit at y = 112.916664 - 13.28125 * 5
        // / 3, about 90.78, and ball 7 at y = 2 * 13.28125 / 3, about 8.85.
        case 7:
            ballCount++;
            balls[0].position.set(-diameter * 2.0F, 84.6875F, -6.640625F);
            ballCount++;
            balls[1].position.set(diameter, -diameter * 2.0F, -6.640625F);
            ballCount++;
            balls[2].position.set(-80.71875F + diameter, 0.0F, -6.640625F);
            ballCount++;
            balls[3].position.set(-80.71875F + diameter * 2.0F, -112.916664F, -6.640625F);
            ballCount++;
            balls[4].position.set(26.90625F, 112.916664F, -6.640625F);
            ballCount++;
            balls[5].position.set(26.90625F + diameter, 112.916664F - (diameter * 5F) / 3F, -6.640625F);
            ballCount++;
            balls[6].position.set(80.71875F - diameter, 112.916664F - (diameter * 5F) / 3F, -6.640625F);
            ballCount++;
            balls[7].position.set(80.71875F - diameter, (2.0F * diameter) / 3F, -6.640625F);
            ballCount++;
            balls[8].position.set(80.71875F - diameter, -84.6875F, -6.640625F);
            ballCount++;
            balls[9].position.set(-53.8125F, 112.916664F, -6.640625F);
            break;

        // Uses the same four inset corners and two side balls as layout 6, plus a centre ball, two
        // balls on the long axis at y = ±84.6875 and one off-axis ball.
        case 8:
            ballCount++;
            balls[0].position.set(-40.359375F, -42.34375F, -6.640625F);
            ballCount++;
            balls[1].position.set(0.0F, -84.6875F, -6.640625F);
            ballCount++;
            balls[2].position.set(0.0F, 84.6875F, -6.640625F);
            ballCount++;
            balls[3].position.set(-80.71875F + diameter, 0.0F, -6.640625F);
            ballCount++;
            balls[4].position.set(80.71875F - diameter, 0.0F, -6.640625F);
            ballCount++;
            balls[5].position.set(-80.71875F + diameter, -169.375F + diameter, -6.640625F);
            ballCount++;
            balls[6].position.set(-80.71875F + diameter, 169.375F - diameter, -6.640625F);
            ballCount++;
            balls[7].position.set(80.71875F - diameter, -169.375F + diameter, -6.640625F);
            ballCount++;
            balls[8].position.set(0.0F, 0.0F, -6.640625F);
            ballCount++;
            balls[9].position.set(80.71875F - diameter, 169.375F - diameter, -6.640625F);
            break;

        // The side balls here are inset by half a diameter: -80.71875 + 6.640625 = -74.078125, the
        // same x used by layouts 0 and 3.
        case 9:
            ballCount++;
            balls[0].position.set(26.90625F, 0.0F, -6.640625F);
            ballCount++;
            balls[1].position.set(0.0F, -33.875F, -6.640625F);
            ballCount++;
            balls[2].position.set(0.0F, 33.875F, -6.640625F);
            ballCount++;
            balls[3].position.set(-80.71875F + diameter / 2.0F, 0.0F, -6.640625F);
            ballCount++;
            balls[4].position.set(80.71875F - diameter / 2.0F, 0.0F, -6.640625F);
            ballCount++;
            balls[5].position.set(-80.71875F + diameter * 2.0F, diameter, -6.640625F);
            ballCount++;
            balls[6].position.set(80.71875F - diameter * 2.0F, -diameter, -6.640625F);
            ballCount++;
            balls[7].position.set(-40.359375F, -84.6875F, -6.640625F);
            ballCount++;
            balls[8].position.set(-40.359375F, 84.6875F, -6.640625F);
            ballCount++;
            balls[9].position.set(40.359375F, -84.6875F, -6.640625F);
            ballCount++;
            balls[10].position.set(40.359375F, 84.6875F, -6.640625F);
            ballCount++;
            balls[11].position.set(-80.71875F + diameter, -169.375F + diameter, -6.640625F);
            ballCount++;
            balls[12].position.set(-80.71875F + diameter, 169.375F - diameter, -6.640625F);
            ballCount++;
            balls[13].position.set(80.71875F - diameter, -169.375F + diameter, -6.640625F);
            ballCount++;
            balls[14].position.set(80.71875F - diameter, 169.375F - diameter, -6.640625F);
            break;

        case 10:
            ballCount++;
            balls[0].position.set(0.0F, 0.0F, -6.640625F);
            ballCount++;
            balls[1].position.set(-80.71875F + diameter, 0.0F, -6.640625F);
            ballCount++;
            balls[2].position.set(80.71875F - diameter, 0.0F, -6.640625F);
            ballCount++;
            balls[3].position.set(-80.71875F + diameter, -169.375F + diameter, -6.640625F);
            ballCount++;
            balls[4].position.set(-80.71875F + diameter, 169.375F - diameter, -6.640625F);
            ballCount++;
            balls[5].position.set(80.71875F - diameter, -169.375F + diameter, -6.640625F);
            ballCount++;
            balls[6].position.set(80.71875F - diameter, 169.375F - diameter, -6.640625F);
            // spacing is 2.5 diameters, 33.203125, so balls 7 to 12 form a second, tighter set
            // inside the first. For example x = -80.71875 + 33.203125 = -47.515625.
            float spacing = (diameter * 5F) / 2.0F;
            ballCount++;
            balls[7].position.set(-80.71875F + spacing, 0.0F, -6.640625F);
            ballCount++;
            balls[8].position.set(80.71875F - spacing, 0.0F, -6.640625F);
            ballCount++;
            balls[9].position.set(-80.71875F + spacing, -169.375F + spacing, -6.640625F);
            ballCount++;
            balls[10].position.set(-80.71875F + spacing, 169.375F - spacing, -6.640625F);
            ballCount++;
            balls[11].position.set(80.71875F - spacing, -169.375F + spacing, -6.640625F);
            ballCount++;
            balls[12].position.set(80.71875F - spacing, 169.375F - spacing, -6.640625F);
            break;

        // Layouts 11 and 12 set only the count and move no balls, so the first 16 or 10 balls keep
        // whatever positions they already hold.
        case 11:
            ballCount = 16;
            break;

        case 12:
            ballCount = 10;
            break;
        }
        // Runs for every layout id, including ids that place no balls.
        GameScreen.playerIds[1] = 0;
        layoutBallCount = ballCount;
        // The bound of 17 is fixed, so layout 11 touches only balls[16], layout 12 touches balls
        // 10 to 16, and an unknown id touches all 17. The OR keeps any bits that are already set.
        for(int i = layoutBallCount; i < 17; i++)
        {
            balls[i].flags |= 0xe;
            balls[i].position.z = 13.28125F;
        }

        return layoutBallCount;
    }

}
