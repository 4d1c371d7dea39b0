/*
 * Records player moves as a text log and replays a saved log as GhostData moves. addMove writes
 * each move as "x,y", adds ",1" for a jump and ",lassoX,lassoY" when the lasso is non-zero, and
 * ends it with ";". initGhost parses that format into the ghost's move array, after which
 * getGhostMove hands the moves out in order and isDone watches the same cursor. A single shared
 * instance is kept in a static field.
 */
package unnamed;

import com.muzui.utils.StringUtil;

public class MoveRecorder 
{
	public int traceIndex = 0;
	public String moveLog = "";
	public int[] ghostXs;
	public int[] ghostYs;
	public GhostData[] traceData;
	public Ghost ghost;
	public int moveCursor = 0;
	
	
	public static MoveRecorder instance = null;

	public int numGhosts = 0;
	
	public static MoveRecorder getInstance()
	{
		if (instance==null) {
			instance = new MoveRecorder();
		}
		return instance;
	}
	
	public MoveRecorder()
	{
		// Any new MoveRecorder replaces the shared instance, so later getInstance calls return the
		// newest one.
		instance = this;
	}
	
		
	public void initGhost(String trace)
	{
		
		traceIndex = 0;
		
		String[] ghostTrace = StringUtil.split(trace, ";");
		System.out.println("Vi har " + ghostTrace.length + "traces ");	
		
		ghostXs = new int[ghostTrace.length];
		ghostYs = new int[ghostTrace.length];
		// The array gets one slot per ";" piece, but the loop below stops one short, so the last
		// slot stays null.
		traceData = new GhostData[ghostTrace.length];	
		
		String name = "test";
		String score = "test";
		boolean dir = false;
		ghost = new Ghost(name, score, dir, traceData);
		
		System.out.println("Name = " + ghost.name + " and score = " + ghost.score);
		
		// each move is "x,y" optionally followed by ",1" for a jump and ",lassoX,lassoY"
		for (int j = 0; j < ghostTrace.length-1; j++) 
		{
			boolean jump = false;
			int lx = 0;
			int ly = 0;

			String[] moves = StringUtil.split(ghostTrace[j], ",");

			if (moves.length > 3)
			{
				lx = Integer.parseInt(moves[3]);
				ly = Integer.parseInt(moves[4]);
				jump = true;
			}
			else if(moves.length == 3)
			{
				jump = true;
			}

			// For example, "3,4,1,7,8" gives GhostData(3, 4, true, 7, 8), while "3,4" gives jump
			// false with the lasso at 0,0.
			ghost.data[j] =  new GhostData(Integer.parseInt(moves[0]), Integer.parseInt(moves[1]), jump, lx, ly);
		}
		
		
		// Playback restarts from the first parsed move.
		moveCursor = 0;
	}
	
	public void resetGhost()
	{
		moveLog = "";
		
		
	}
	
	public int getGhostX()
	{
		
		return ghostXs[traceIndex];
	}
	
	public int getGhostY()
	{
		return ghostYs[traceIndex];
	}
	
	public GhostData getGhostMove()
	{
		// Returns the current move and then advances the cursor, so check isDone first to avoid
		// reaching the null last slot.
		return ghost.data[moveCursor++];
	}

	public String getGhostName()
	{
		return ghost.name;
	}
		public boolean getGhostDir()
	{
		return ghost.dir;
	}
	
	public void setGhostDir(boolean Dir){
		ghost.dir = Dir;
	}
	
	
	public void addMove(int x, int y, boolean jump, int lx, int ly)
	{
		moveLog += x + "," + y;
		if (jump)
		{
			moveLog += ",1";
			
			// A lasso at 0,0 is left out, so it reads back as a jump with no lasso.
			if (lx!=0 || ly!=0)
			{
				moveLog += "," + lx + "," + ly;
			}
		}
		
		moveLog += ";";
		
	}
	
	public String printMoves()
	{
		String str = moveLog;
		
		System.out.println("str = " + str);
		return str;
	}
	
	public boolean isDone()
	{
		// Reports done once the cursor reaches the empty last slot, e.g. with 10 slots at 9.
		if(moveCursor < ghost.data.length-1)
		{
			return false;
		}
		else
		{
			return true;
		}
		
	}
	
	
}
