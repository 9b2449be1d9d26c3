package unnamed;

public final class ContactSolver
{
	private Ball body;
	public int index;
	public float time = Float.MAX_VALUE;

	private byte pendingCount = 0;

	private static float currentTime;

	private static int eventCount;

	private static byte[] eventFirst = new byte[20];

	private static byte[] eventSecond = new byte[20];

	//1 when both bodies take part in the contact, 0 when only the first does
	private static byte[] eventPair = new byte[20];

	private static float[] eventTime = new float[20];

	private static float[] stepTimes = new float[70];

	private static int[] stepMasks = new int[70];

	private static int stepIndex = 0;

	private static int replayIndex = 0;
	
	private final byte[] pendingTargets = new byte[5];
	
	private byte[] pendingFlags = new byte[5];
	
	private float[] pendingTimes = new float[5];
	
	private Vec2[] segmentStarts;
	
	private Vec2[] segmentEnds;
	
	private int[] segmentTypes = new int[25];
	
	private int[] segmentTargets = new int[25];
	
	private int segmentCount = 0;
	
	private int applyIndex = 0;
	
	public Vec2 position = new Vec2();
	
	public final void ensureCapacity()
	{
		if(segmentStarts == null)
		{
			segmentStarts = new Vec2[25];
			
			for(int index1 = 0; index1 < 25; index1++)
				segmentStarts[index1] = new Vec2();
		}
		if(segmentEnds == null)
		{
			segmentEnds = new Vec2[25];
			
			for(int index1 = 0; index1 < 25; index1++)
				segmentEnds[index1] = new Vec2();
		}
	}
	
	public static final void setTime(float simulationTime)
	{
		eventCount = 0;
		currentTime = simulationTime + 1.953125e-05f;
	}
	
	public final void attach(int index, Ball other, float simulationTime)
	{
		this.index = index;
		body = other;
		time = simulationTime + 1.953125e-05f;
		pendingCount = 0;
		position.set(body.velocity);
	}
	
	public final void resetCursor()
	{
		segmentCount = 0;
		applyIndex = 0;
	}
	
	private void rewind()
	{applyIndex = 0;}
	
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
		for(int index2 = count; index2 >= 0; index2--)
			bodies[index2].contacts.rewind();
	}
	
	public static final float scheduleOn(int first, int second, float time)
	{
		if(time >= currentTime + 1.953125e-05f)
			return currentTime;
		else if(time < currentTime)
		{
			float selectedTime = pruneEvents(time + 1.953125e-05f);
			
			if(eventCount >= 20)
				if(!(selectedTime > time))
					return currentTime;
				else
					pruneEvents(selectedTime);
			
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
	
	public static final float scheduleOff(int first, int second, float time)
	{
		if(time >= currentTime + 1.953125e-05f)
			return currentTime;
		else if(time < currentTime)
		{
			float selectedTime = pruneEvents(time + 1.953125e-05f);
			
			if(eventCount >= 20)
				if(!(selectedTime > time))
					return currentTime;
				else
					pruneEvents(selectedTime);
			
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
		float oldest = -1.0f;
		int index1 = 0;
		while(index1 < eventCount)
			if(eventTime[index1] >= time)
				removeEvent(index1);
			else
			{
				if(oldest < eventTime[index1])
					oldest = eventTime[index1];
				index1++;
			}
		
		return oldest;
	}
	
	private static void removeEvent(int start)
	{
		for(int index1 = start; index1 < eventCount - 1; index1++)
		{
			eventFirst[index1] = eventFirst[index1 + 1];
			eventSecond[index1] = eventSecond[index1 + 1];
			eventPair[index1] = eventPair[index1 + 1];
			eventTime[index1] = eventTime[index1 + 1];
		}
		eventCount--;
	}
	
	private float addPending(float simulationTime, int targetIndex, int flag)
	{
		time = simulationTime;
		
		if(pendingCount >= 5)
			return time;
		
		if(flag == 0)
			for(int index1 = pendingCount - 1; index1 >= 0; index1--)
				if(pendingFlags[index1] == 0)
				{
					if(pendingTimes[index1] > simulationTime)
					{
						pendingTargets[index1] = (byte)targetIndex;
						pendingFlags[index1] = (byte)flag;
						pendingTimes[index1] = simulationTime;
					}
					return time;
				}
		
		pendingTargets[pendingCount] = (byte)targetIndex;
		pendingFlags[pendingCount] = (byte)flag;
		pendingTimes[pendingCount] = simulationTime;
		pendingCount++;
		
		return time;
	}
	
	public static final boolean recordStep(Ball[] bodies, float timeStep, float limit)
	{
		if(currentTime < limit)
		{
			for(int index1 = eventCount - 1; index1 >= 0; index1--)
			{
				stepMasks[stepIndex] |= 1 << eventFirst[index1];
				
				if(eventPair[index1] == 1)
				{
					bodies[eventFirst[index1]].contacts.addPending(currentTime, eventSecond[index1], 1);
					
					bodies[eventSecond[index1]].contacts.addPending(currentTime, eventFirst[index1], 1);
					stepMasks[stepIndex] |= 1 << eventSecond[index1];
				}
				else
					bodies[eventFirst[index1]].contacts.addPending(currentTime, eventSecond[index1], 0);
			}
			stepTimes[stepIndex] = timeStep + currentTime;
			return true;
		}
		return false;
	}
	
	public static final void commitStep(Ball[] bodies)
	{
		for(int index = GameScreen.ballCount - 1;index >= 0;index--)
		if((1 << index & stepMasks[stepIndex]) != 0)
			bodies[index].contacts.applyPending(bodies);
		
		for(int index = GameScreen.ballCount - 1;index >= 0;index--)
		if((1 << index & stepMasks[stepIndex]) != 0)
			bodies[index].contacts.syncPosition();
		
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
	
	public static final void replayStep(Ball[] bodies, float timeA, float timeB)
	{
		if(stepTimes[replayIndex] <= timeA + timeB)
		{
			for(int index = GameScreen.ballCount - 1;index >= 0;index--)
			if((stepMasks[replayIndex] & 1 << index) != 0)
				GameScreen.balls2[index].contacts.applyBody(bodies[index]);
			replayIndex++;
		}
	}
	
	public static final float getStepTime()
	{return stepTimes[stepIndex];}
	
	public static final float getReplayTime()
	{return stepTimes[replayIndex];}
	
	private void addSegment(Vec2 velocity, Vec2 position)
	{
		if(segmentCount >= segmentStarts.length)
		{
			Vec2[] starts = new Vec2[segmentStarts.length + 5];
			System.arraycopy(segmentStarts, 0, starts, 0, segmentStarts.length);
			for(int index1 = segmentStarts.length; index1 < starts.length; index1++)
				starts[index1] = new Vec2();
			segmentStarts = starts;
			
			Vec2[] ends = new Vec2[segmentEnds.length + 5];
			System.arraycopy(segmentEnds, 0, ends, 0, segmentEnds.length);
			for(int index1 = segmentEnds.length; index1 < ends.length; index1++)
				ends[index1] = new Vec2();
			segmentEnds = ends;
		}
		segmentStarts[segmentCount].set(velocity);
		segmentEnds[segmentCount].set(position);
		segmentCount++;
	}
	
	private void applyBody(Ball body)
	{
		if(applyIndex < segmentCount)
		{
			if(segmentTypes[applyIndex] == 0)
			{
				if(segmentTargets[applyIndex] == -1)
				{
					body.flags |= 8;
					body.hitIndex = GameScreen.classifyPose(body.position);
				}
				if(index == 0 && body.sideSpin != 0.0f)
				{
					body.sideSpin *= 0.5f;
					body.topSpin *= 0.15625f;
					body.perpendicularSpin *= 0.15625f;
				}
			}
			body.velocity.set(segmentStarts[applyIndex]);
			body.position.set(segmentEnds[applyIndex]);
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
		for(int index1 = 0; index1 < pendingCount; index1++)
		{
			int eventIndex = -1;
			
			if(pendingFlags[index1] == 1)
			{
				bodies[pendingTargets[index1]].contacts.bounceOff(body.position, body.velocity);
				if(index < pendingTargets[index1] && !body.marked)
				{
					BallPool.addCombinedShot(index, pendingTargets[index1], (int)(CueController.s_replayTime * 256.0f), body.position);
					eventIndex = 1;
				}
			}
			else
			{
				segmentTypes[segmentCount] = 0;
				
				if((body.flags & 8) != 0)
					body.bounce(pendingTargets[index1], Ball.cushionsAlt);
				else
					body.bounce(pendingTargets[index1], Ball.cushions);
				
				int kind = Ball.cushionSide(pendingTargets[index1]);
				if((body.flags & 8) != 0)
					kind = -1;
				
				if(kind != -1 && !body.marked)
				{
					BallPool.addCueShot(kind, index, (int)(CueController.s_replayTime * 256.0f), body.position);
					eventIndex = 13;
				}
				else if(!body.marked)
					eventIndex = 5;
				
				segmentTargets[segmentCount] = kind;
			}
			if(eventIndex != -1)
				GameScreen.addEvent(eventIndex, 0, CueController.s_replayTime);
		}
	}
	
	public final void bounceOff(Vec2 centre, Vec2 velocity)
	{
		body.flags |= 1;
		
		Vec2 t = Vec2.obtain();
		
		float dx = body.position.x - centre.x;
		float dy = body.position.y - centre.y;
		float distance = (float)Math.sqrt(dx * dx + dy * dy);
		dx /= distance;
		dy /= distance;
		
		//removes the relative velocity component along the contact normal
		float nx = dx;
		float ny = dy;
		float v = (position.x - velocity.x) * nx + (position.y - velocity.y) * ny;
		float dvx = nx * v;
		float dvy = ny * v;
		position.x -= dvx;
		position.y -= dvy;
		
		Vec2.release(t);
	}
	
	private void syncPosition()
	{
		body.velocity.set(position);
		addSegment(body.velocity, body.position);
	}
}
