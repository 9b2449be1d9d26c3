/*
 * Resolves contacts between balls, and of single balls against other targets, during a simulation
 * step, and records the result so it can later be replayed onto another set of balls. Callers
 * report candidate contacts through scheduleOn or scheduleOff into a shared static queue that
 * keeps only those within a small margin of the earliest time. recordStep hands each queued
 * contact to the pending lists of the balls involved and marks those balls in a step bitmask.
 * commitStep then resolves the pending contacts, writes the new velocities and appends one
 * velocity-position segment per marked ball. replayStep later walks the recorded steps in order
 * and copies each segment onto the matching body through applyBody.
 */
package unnamed;

public final class ContactSolver
{
	/**
	 * The ball this solver reads and writes; it is set by attach, which must run before any method
	 * that touches it.
	 */
	private Ball body;
	public int index;
	/**
	 * Starts as the largest float, becomes the attach time plus the margin, and is then
	 * overwritten by addPending with the time of each pending contact.
	 */
	public float time = Float.MAX_VALUE;

	/**
	 * Number of used slots in the three pending arrays, capped at 5 and reset only by attach.
	 */
	private byte pendingCount = 0;

	/**
	 * Earliest contact time found so far in the current search; a scheduled time at or beyond this
	 * value plus the margin is ignored.
	 */
	private static float currentTime;

	/**
	 * Used length of the four parallel event arrays, which hold at most 20 entries.
	 */
	private static int eventCount;

	private static byte[] eventFirst = new byte[20];

	private static byte[] eventSecond = new byte[20];

	//1 when both bodies take part in the contact, 0 when only the first does
	private static byte[] eventPair = new byte[20];

	private static float[] eventTime = new float[20];

	/**
	 * Holds the end time of each committed step, with the slot at stepIndex kept as a
	 * Float.MAX_VALUE sentinel.
	 */
	private static float[] stepTimes = new float[70];

	/**
	 * Bit i marks ball i as involved in that step, so the masks cover ball indices 0 to 31 only.
	 */
	private static int[] stepMasks = new int[70];

	private static int stepIndex = 0;

	private static int replayIndex = 0;
	
	private final byte[] pendingTargets = new byte[5];
	
	private byte[] pendingFlags = new byte[5];
	
	private float[] pendingTimes = new float[5];
	
	private Vec2[] segmentVelocities;
	
	private Vec2[] segmentPositions;
	
	/**
	 * For each segment, 0 when a non-ball contact was resolved in that step and 1 otherwise; for
	 * type 0, the matching segmentTargets value of -1 makes applyBody set flag 8 and pick the
	 * nearest pocket.
	 */
	private int[] segmentTypes = new int[25];
	
	private int[] segmentTargets = new int[25];
	
	private int segmentCount = 0;
	
	/**
	 * Index of the next segment that applyBody will copy.
	 */
	private int applyIndex = 0;
	
	/**
	 * Working copy of the ball's velocity that bounceOff adjusts and syncVelocity writes back, so
	 * contacts resolved in the same step all read the pre-contact body velocities.
	 */
	public Vec2 velocity = new Vec2();
	
	/**
	 * Must run before the first syncVelocity, because addSegment reads the length of these arrays
	 * and reuses their Vec2 objects instead of allocating one per segment.
	 */
	public final void ensureCapacity()
	{
		if(segmentVelocities == null)
		{
			segmentVelocities = new Vec2[25];
			
			for(int i = 0; i < 25; i++)
				segmentVelocities[i] = new Vec2();
		}
		if(segmentPositions == null)
		{
			segmentPositions = new Vec2[25];
			
			for(int i = 0; i < 25; i++)
				segmentPositions[i] = new Vec2();
		}
	}
	
	public static final void setTime(float simulationTime)
	{
		eventCount = 0;
		currentTime = simulationTime + 1.953125e-05f;
	}
	
	public final void attach(int index, Ball ball, float simulationTime)
	{
		this.index = index;
		body = ball;
		time = simulationTime + 1.953125e-05f;
		pendingCount = 0;
		velocity.set(body.velocity);
	}
	
	/**
	 * Discards the recorded segments, whereas rewind only restarts their playback.
	 */
	public final void resetCursor()
	{
		segmentCount = 0;
		applyIndex = 0;
	}
	
	private void rewind()
	{applyIndex = 0;}
	
	/**
	 * Resets both step cursors and reinstalls the sentinel at slot 0, so getStepTime and
	 * getReplayTime return Float.MAX_VALUE until a step is committed.
	 */
	public static final void clearAll()
	{
		stepIndex = 0;
		replayIndex = 0;
		stepTimes[0] = Float.MAX_VALUE;
		stepMasks[0] = 0;
	}
	
	public static final void rewindBodies(Ball[] bodies, int count)
	{
		replayIndex = 0;
		// Runs from count down to 0 inclusive, so count is the last valid index and bodies must
		// hold count + 1 entries.
		for(int i = count; i >= 0; i--)
			bodies[i].contacts.rewind();
	}
	
	/**
	 * Keeps only the earliest contacts. A time at least the margin after currentTime is dropped;
	 * an earlier time prunes queued contacts from that time plus the margin onward and becomes the
	 * new currentTime; a time within the margin is queued beside the others. For example, with
	 * currentTime 1.0, a contact at 0.5 removes queued contacts from about 0.50002 on, and a later
	 * one at 0.500001 is then kept as simultaneous.
	 */
	public static final float scheduleOn(int first, int second, float time)
	{
		if(time >= currentTime + 1.953125e-05f)
			return currentTime;
		else if(time < currentTime)
		{
			float latestTime = pruneEvents(time + 1.953125e-05f);
			
			// If pruning still leaves the queue full, the latest remaining contacts are dropped
			// when they are later than time; otherwise the new contact is discarded.
			if(eventCount >= 20)
				if(!(latestTime > time))
					return currentTime;
				else
					pruneEvents(latestTime);
			
			currentTime = time;
		}
		else if(eventCount >= 20)
			return currentTime;
		eventFirst[eventCount] = (byte)first;
		eventSecond[eventCount] = (byte)second;
		eventPair[eventCount] = 1;
		eventTime[eventCount] = time;
		eventCount++;
		
		return currentTime;
	}
	
	/**
	 * Filters times the same way as scheduleOn, but marks the contact as involving only the first
	 * ball, with second kept as the target later passed to Ball.bounce and Ball.cushionSide.
	 */
	public static final float scheduleOff(int first, int second, float time)
	{
		if(time >= currentTime + 1.953125e-05f)
			return currentTime;
		else if(time < currentTime)
		{
			float latestTime = pruneEvents(time + 1.953125e-05f);
			
			if(eventCount >= 20)
				if(!(latestTime > time))
					return currentTime;
				else
					pruneEvents(latestTime);
			
			currentTime = time;
		}
		else if(eventCount >= 20)
			return currentTime;
		eventFirst[eventCount] = (byte)first;
		eventSecond[eventCount] = (byte)second;
		eventPair[eventCount] = 0;
		eventTime[eventCount] = time;
		eventCount++;
		
		return currentTime;
	}
	
	//drops events at or after the given time and returns the latest remaining time
	private static float pruneEvents(float time)
	{
		float latest = -1.0f;
		int i = 0;
		// i advances only when nothing is removed, because removeEvent shifts the next event into
		// slot i.
		while(i < eventCount)
			if(eventTime[i] >= time)
				removeEvent(i);
			else
			{
				if(latest < eventTime[i])
					latest = eventTime[i];
				i++;
			}
		
		return latest;
	}
	
	private static void removeEvent(int start)
	{
		for(int i = start; i < eventCount - 1; i++)
		{
			eventFirst[i] = eventFirst[i + 1];
			eventSecond[i] = eventSecond[i + 1];
			eventPair[i] = eventPair[i + 1];
			eventTime[i] = eventTime[i + 1];
		}
		eventCount--;
	}
	
	/**
	 * Contacts with other balls always take their own slot, but only one other contact is kept: a
	 * new one replaces the existing one when it is earlier and is dropped otherwise. Once all five
	 * slots are used, further contacts are ignored, though time is still updated.
	 */
	private float addPending(float simulationTime, int targetIndex, int flag)
	{
		time = simulationTime;
		
		if(pendingCount >= 5)
			return time;
		
		if(flag == 0)
			for(int i = pendingCount - 1; i >= 0; i--)
				if(pendingFlags[i] == 0)
				{
					if(pendingTimes[i] > simulationTime)
					{
						pendingTargets[i] = (byte)targetIndex;
						pendingFlags[i] = (byte)flag;
						pendingTimes[i] = simulationTime;
					}
					return time;
				}
		
		pendingTargets[pendingCount] = (byte)targetIndex;
		pendingFlags[pendingCount] = (byte)flag;
		pendingTimes[pendingCount] = simulationTime;
		pendingCount++;
		
		return time;
	}
	
	/**
	 * Returns false and records nothing unless the earliest contact is before limit. Otherwise
	 * each queued contact goes to both balls of a pair, or to the first ball alone, and their bits
	 * are ORed into the current mask; the stored step end is currentTime plus timeStep.
	 */
	public static final boolean recordStep(Ball[] bodies, float timeStep, float limit)
	{
		if(currentTime < limit)
		{
			for(int i = eventCount - 1; i >= 0; i--)
			{
				stepMasks[stepIndex] |= 1 << eventFirst[i];
				
				if(eventPair[i] == 1)
				{
					bodies[eventFirst[i]].contacts.addPending(currentTime, eventSecond[i], 1);
					
					bodies[eventSecond[i]].contacts.addPending(currentTime, eventFirst[i], 1);
					stepMasks[stepIndex] |= 1 << eventSecond[i];
				}
				else
					bodies[eventFirst[i]].contacts.addPending(currentTime, eventSecond[i], 0);
			}
			stepTimes[stepIndex] = timeStep + currentTime;
			return true;
		}
		return false;
	}
	
	/**
	 * The passes must stay separate, because applyPending makes other solvers' bounceOff read this
	 * ball's body.velocity, which syncVelocity overwrites. After both passes, the cursor advances,
	 * the arrays grow by five when full, and a fresh sentinel slot is opened.
	 */
	public static final void commitStep(Ball[] bodies)
	{
		for(int i = GameScreen.ballCount - 1;i >= 0;i--)
		if((1 << i & stepMasks[stepIndex]) != 0)
			bodies[i].contacts.applyPending(bodies);
		
		for(int i = GameScreen.ballCount - 1;i >= 0;i--)
		if((1 << i & stepMasks[stepIndex]) != 0)
			bodies[i].contacts.syncVelocity();
		
		stepIndex++;
		if(stepIndex >= stepTimes.length)
		{
			float[] times = new float[stepTimes.length + 5];
			System.arraycopy(stepTimes, 0, times, 0, stepTimes.length);
			stepTimes = times;
			
			int[] masks = new int[stepMasks.length + 5];
			System.arraycopy(stepMasks, 0, masks, 0, stepMasks.length);
			stepMasks = masks;
		}
		stepTimes[stepIndex] = Float.MAX_VALUE;
		stepMasks[stepIndex] = 0;
	}
	
	/**
	 * Applies at most one recorded step per call, and only when that step's end time falls within
	 * time plus step; the segments come from GameScreen.simBalls and are copied onto the given
	 * bodies.
	 */
	public static final void replayStep(Ball[] bodies, float time, float step)
	{
		if(stepTimes[replayIndex] <= time + step)
		{
			for(int i = GameScreen.ballCount - 1;i >= 0;i--)
			if((stepMasks[replayIndex] & 1 << i) != 0)
				GameScreen.simBalls[i].contacts.applyBody(bodies[i]);
			replayIndex++;
		}
	}
	
	public static final float getStepTime()
	{return stepTimes[stepIndex];}
	
	public static final float getReplayTime()
	{return stepTimes[replayIndex];}
	
	/**
	 * Grows both arrays by five and fills the new slots with fresh Vec2 objects, then copies the
	 * values so that later changes to the body leave the recorded segments unchanged.
	 */
	private void addSegment(Vec2 velocity, Vec2 position)
	{
		if(segmentCount >= segmentVelocities.length)
		{
			Vec2[] velocities = new Vec2[segmentVelocities.length + 5];
			System.arraycopy(segmentVelocities, 0, velocities, 0, segmentVelocities.length);
			for(int i = segmentVelocities.length; i < velocities.length; i++)
				velocities[i] = new Vec2();
			segmentVelocities = velocities;
			
			Vec2[] positions = new Vec2[segmentPositions.length + 5];
			System.arraycopy(segmentPositions, 0, positions, 0, segmentPositions.length);
			for(int i = segmentPositions.length; i < positions.length; i++)
				positions[i] = new Vec2();
			segmentPositions = positions;
		}
		segmentVelocities[segmentCount].set(velocity);
		segmentPositions[segmentCount].set(position);
		segmentCount++;
	}
	
	/**
	 * Does nothing once every recorded segment has been applied.
	 */
	private void applyBody(Ball body)
	{
		if(applyIndex < segmentCount)
		{
			if(segmentTypes[applyIndex] == 0)
			{
				if(segmentTargets[applyIndex] == -1)
				{
					body.flags |= 8;
					body.pocketIndex = GameScreen.nearestPocket(body.position);
				}
				// At a type 0 segment, ball index 0 keeps half its side spin and 0.15625 of its
				// other spins, but only while its side spin is nonzero.
				if(index == 0 && body.sideSpin != 0.0f)
				{
					body.sideSpin *= 0.5f;
					body.topSpin *= 0.15625f;
					body.perpendicularSpin *= 0.15625f;
				}
			}
			body.velocity.set(segmentVelocities[applyIndex]);
			body.position.set(segmentPositions[applyIndex]);
			applyIndex++;
			body.flags |= 1;
		}
	}
	
	public final int getFirstFlag()
	{
		if(pendingCount > 0)
			return pendingFlags[0];
		return -1;
	}
	
	public final int getFirstTarget()
	{
		if(pendingCount > 0)
			return pendingTargets[0];
		return -1;
	}
	
	/**
	 * Writes the type and target for the segment that syncVelocity adds next, at index
	 * segmentCount, so it must run before this ball's syncVelocity; the type stays 1 unless a
	 * non-ball contact is pending.
	 */
	public final void applyPending(Ball[] bodies)
	{
		if(segmentCount >= segmentTypes.length)
		{
			int[] types = new int[segmentTypes.length + 5];
			System.arraycopy(segmentTypes, 0, types, 0, segmentTypes.length);
			segmentTypes = types;
			
			int[] targets = new int[segmentTargets.length + 5];
			System.arraycopy(segmentTargets, 0, targets, 0, segmentTargets.length);
			segmentTargets = targets;
		}
		segmentTypes[segmentCount] = 1;
		for(int i = 0; i < pendingCount; i++)
		{
			int eventType = -1;
			
			if(pendingFlags[i] == 1)
			{
				bodies[pendingTargets[i]].contacts.bounceOff(body.position, body.velocity);
				// Both balls of a pair hold the contact, so reporting only from the lower index
				// logs each hit once.
				if(index < pendingTargets[i] && !body.isPreview)
				{
					// Replay time is passed in fixed-point units of 1/256, so 1.5 becomes 384.
					BallPool.addBallHit(index, pendingTargets[i], (int)(CueController.s_replayTime * 256.0f), body.position);
					eventType = 1;
				}
			}
			else
			{
				segmentTypes[segmentCount] = 0;
				
				if((body.flags & 8) != 0)
					body.bounce(pendingTargets[i], Ball.pocketRing);
				else
					body.bounce(pendingTargets[i], Ball.cushions);
				
				int side = Ball.cushionSide(pendingTargets[i]);
				// With flag 8 set, the bounce is against the pocket ring and side is forced to -1,
				// which reports event 5 instead of a cushion hit.
				if((body.flags & 8) != 0)
					side = -1;
				
				if(side != -1 && !body.isPreview)
				{
					BallPool.addCushionHit(side, index, (int)(CueController.s_replayTime * 256.0f), body.position);
					eventType = 13;
				}
				else if(!body.isPreview)
					eventType = 5;
				
				segmentTargets[segmentCount] = side;
			}
			if(eventType != -1)
				GameScreen.addEvent(eventType, 0, CueController.s_replayTime);
		}
	}
	
	/**
	 * Takes the unit normal from the other ball to this one and subtracts the relative velocity's
	 * component along it. For example, with this ball at (0,0) moving at (1,0) and the other at
	 * rest at (1,0), the normal is (-1,0), the projection is -1 and the velocity becomes (0,0);
	 * the other ball's call gives it (1,0), so the two swap their normal components.
	 */
	public final void bounceOff(Vec2 otherPosition, Vec2 otherVelocity)
	{
		body.flags |= 1;
		
		Vec2 t = Vec2.obtain();
		
		float dx = body.position.x - otherPosition.x;
		float dy = body.position.y - otherPosition.y;
		float distance = (float)Math.sqrt(dx * dx + dy * dy);
		dx /= distance;
		dy /= distance;
		
		//removes the relative velocity component along the contact normal
		float v = (velocity.x - otherVelocity.x) * dx + (velocity.y - otherVelocity.y) * dy;
		float dvx = dx * v;
		float dvy = dy * v;
		velocity.x -= dvx;
		velocity.y -= dvy;
		
		Vec2.release(t);
	}
	
	/**
	 * Writes the resolved working velocity to the ball and records it, together with the current
	 * position, as this step's segment.
	 */
	private void syncVelocity()
	{
		body.velocity.set(velocity);
		addSegment(body.velocity, body.position);
	}
}
