/*
 * Keeps nine five-row score tables (table 0 for overall totals, 1 to 7 for stages 6 to 12, 8 for
 * survival), per-stage bests, the survival best and a ten-slot score queue whose occupancy lives
 * in flags. initialize must run first to allocate everything, and load and save then stream the
 * state through SaveStore in one fixed order. Submitting a score updates the bests, recomputes the
 * overall total in updateBest and may park the score in queue slot 9 under flag bit 512 until
 * insertPendingScore files it into its table.
 */
package unnamed;

import com.iplay.wcp20083d.WCP20083D;

/** Persistent leaderboard and save-state. */
public final class HighScores {
	private static String[][] playerNames = null;
	private static int[][] scores = null;
	/**
	 * Slots 0 to 8 are queued scores marked by bit slot of flags; slot 9 is the pending score,
	 * marked by bit 512.
	 */
	private static int[] queuedScores = null;
	/**
	 * Indexed by stage number; -1 marks a stage never scored, index 0 starts at 0, and only
	 * indexes 6 to 12 feed the tables.
	 */
	private static int[] stageScores = null;
	private static int survivalBest = 0;
	private static int bestTotal = 0;
	private static int flags = 0;
	public static String playerName = null;
	public static String lastName = null;
	public static boolean restored = false;
	public static int pendingTable = 0;
	private static int saveSize = 0;

	public HighScores() {
		initialize();
	}

	/**
	 * Must read in exactly the order save writes; both loops start at table 1, so table 0 is never
	 * stored and updateBest re-enters the player's total into it when offline.
	 */
	public static final void load() {
		for(int stage = 1; stage < 9; stage++)
			for(int slot = 0; slot < 5; slot++) {
				playerNames[stage][slot] = SaveStore.readString();
				scores[stage][slot] = SaveStore.readInt();
			}
		for(int index = 0; index < 13; index++)
			stageScores[index] = SaveStore.readInt();
		for(int idx = 0; idx < 10; idx++)
			queuedScores[idx] = SaveStore.readInt();
		survivalBest = SaveStore.readInt();
		bestTotal = SaveStore.readInt();
		pendingTable = SaveStore.readInt();
		flags = SaveStore.readInt();
		restored = SaveStore.readBoolean();
		lastName = SaveStore.readString();
		playerName = new String(lastName);
		updateBest();
	}

	public static final void save() {
		for(int stage = 1; stage < 9; stage++)
			for(int slot = 0; slot < 5; slot++) {
				SaveStore.writeString(playerNames[stage][slot]);
				SaveStore.writeInt(scores[stage][slot], false);
			}
		for(int index = 0; index < 13; index++)
			SaveStore.writeInt(stageScores[index], false);
		for(int i = 0; i < 10; i++)
			SaveStore.writeInt(queuedScores[i], false);
		SaveStore.writeInt(survivalBest, false);
		SaveStore.writeInt(bestTotal, false);
		SaveStore.writeInt(pendingTable, false);
		SaveStore.writeInt(flags, false);
		SaveStore.writeBoolean(restored, false);
		SaveStore.writeString(lastName);
	}

	/**
	 * Shifts lower rows down to make room, dropping the old fifth row, and a tie lands above the
	 * equal row: rows 900,800,700,600,500 with 750 pending move rows 3 and 2 down and place it at
	 * row 2. Returns 0 without a pending score and leaves bit 512 set.
	 */
	public static final int insertPendingScore() {
		int insertAt = 0;
		if(!hasPendingScore())
			return 0;
		new StringBuffer()
				.append("Score waiting for table: ")
				.append(((LevelNode.STAGE_NAMES[pendingTable])))
				.toString();
		insertAt = 4;
		while(insertAt > 0 && scores[pendingTable][insertAt - 1] <= queuedScores[9]) {
			scores[pendingTable][insertAt] = scores[pendingTable][insertAt - 1];
			playerNames[pendingTable][insertAt] = new String(playerNames[pendingTable][insertAt - 1]);
			insertAt--;
		}
		scores[pendingTable][insertAt] = queuedScores[9];
		playerNames[pendingTable][insertAt] = new String(playerName);
		SaveSlotScreen.newScoreRow = insertAt;
		SaveStore.saveToRecord();
		return pendingTable;
	}

	public static final void setBestTotal(int value) {
		bestTotal = value;
	}

	public static final void setSurvivalBest(int value) {
		survivalBest = value;
	}

	public static final void setStageScore(int stage, int score) {
		stageScores[stage] = score;
	}

	/**
	 * Returns whether the survival best rose; whether the score is queued depends only on
	 * setPendingScore's own test.
	 */
	public static final boolean submitSurvival(int score) {
		boolean improved = false;
		new StringBuffer()
				.append("Entering Survival Score: ")
				.append(score)
				.toString();
		pendingTable = 8;
		if(score > survivalBest) {
			survivalBest = score;
			improved = true;
		}
		setPendingScore(8, score);
		updateBest();
		SaveStore.saveToRecord();
		return improved;
	}

	public static final boolean submitStage(int stage, int score) {
		boolean improved = false;
		// Maps stage 6 to table 1 up to stage 12 to table 7.
		pendingTable = 1 + (stage - 6);
		if(score > stageScores[stage]) {
			stageScores[stage] = score;
			improved = true;
		}
		setPendingScore(pendingTable, score);
		updateBest();
		SaveStore.saveToRecord();
		return improved;
	}

	/**
	 * Sums survivalBest and each positive stage score from 6 to 12; a new record goes to queue
	 * slot 0 when online, and offline the total enters table 0 once it at least ties the fifth
	 * row.
	 */
	private static final void updateBest() {
		int total = survivalBest;
		for(int stage = 6; stage < 13; stage++)
			if(stageScores[stage] > 0)
				total += stageScores[stage];
		if(total > bestTotal) {
			bestTotal = total;
			if(WCP20083D.onlineMode) {
				queuedScores[0] = bestTotal;
				flags |= 1;
			}
		}
		if(!WCP20083D.onlineMode && bestTotal >= scores[0][4]) {
			int rank = 4;
			// the player's own row, if the table holds it, makes way for the new one
			for(int row = 0; row < 4; row++)
				if(playerNames[0][row].compareTo(lastName) == 0)
					rank = row;
			// Rises while the row above scores lower, so ties stay below older rows; the player's
			// old row is overwritten, not copied down.
			while(rank > 0 && scores[0][rank - 1] < bestTotal) {
				if(playerNames[0][rank - 1].compareTo(lastName) != 0) {
					scores[0][rank] = scores[0][rank - 1];
					playerNames[0][rank] = new String(playerNames[0][rank - 1]);
				}
				rank--;
			}
			scores[0][rank] = bestTotal;
			playerNames[0][rank] = new String(lastName);
		}
	}

	/**
	 * Any set other than 1 empties the slot; either way the pending score and bit 512 are cleared
	 * before saving.
	 */
	public static final void setQueuedScore(int slot, int set, int score) {
		if(set == 1) {
			queuedScores[slot] = score;
			flags |= 1 << slot;
			flags &= ~512;
		} else {
			queuedScores[slot] = 0;
			flags &= ~(1 << slot);
		}
		queuedScores[9] = 0;
		flags &= ~512;
		SaveStore.saveToRecord();
	}

	/**
	 * Offline a score must at least tie the table's fifth row, so 499 against a fifth row of 500
	 * is dropped; online any positive score qualifies.
	 */
	private static void setPendingScore(int index, int score) {
		if(!WCP20083D.onlineMode && score < scores[index][4])
			return;
		if(WCP20083D.onlineMode && score <= 0)
			return;
		queuedScores[9] = score;
		flags |= 512;
	}

	public static final boolean hasPendingScore() {
		if((flags & 512) != 0)
			return true;
		return false;
	}

	public static final int getPendingScore() {
		return queuedScores[9];
	}

	public static final int getPendingTable() {
		return pendingTable;
	}

	public static final void clearPendingScore() {
		flags &= ~512;
		SaveStore.saveToRecord();
	}

	/**
	 * Copies tables 0 onward in order, so at most nine nodes fit.
	 */
	public static void fillRows(LevelNode[] tables) {
		for(int k = 0; k < tables.length; k++) {
			tables[k].totalEntries = 5;
			tables[k].count = 5;
			for(int i = 0; i < 5; i++) {
				tables[k].ranks[i] = i + 1;
				tables[k].names[i] = new String(playerNames[k][i]);
				tables[k].values[i] = scores[k][i];
			}
		}
	}

	/**
	 * First pass counts set bits to size the arrays exactly, second fills them in slot order; slot
	 * 9 is named after pendingTable rather than its own index.
	 */
	public static final void fillQueued(LevelNode node) {
		node.count = 0;
		for(int idx = 0; idx < 10; idx++)
			if((1 << idx & flags) != 0)
				node.count++;
		node.names = new String[node.count];
		node.values = new int[node.count];
		node.labels = new String[node.count];
		int slot = 0;
		for(int idx = 0; idx < 10; idx++)
			if((1 << idx & flags) != 0) {
				if(idx != 9)
					node.names[slot] = new String(LevelNode.STAGE_NAMES[idx]);
				else
					node.names[slot] = new String(
							LevelNode.STAGE_NAMES[pendingTable]);
				node.values[slot] = queuedScores[idx];
				slot++;
			}
	}

	public static final void forceStageScore(int stageIndex, int score) {
		stageScores[stageIndex] = score;
		SaveStore.saveToRecord();
	}

	/**
	 * Reports the -1 never-scored marker as 0.
	 */
	public static final int getStageScore(int stage) {
		int score;
		if((score = stageScores[stage]) == -1)
			return 0;
		return score;
	}

	/**
	 * Returns 2, 1 or 0 for the highest of FormationTable's three thresholds reached, -1 for a
	 * non-negative score under all three, -2 for the -1 marker.
	 */
	public static final int getStageTier(int stage) {
		if(stageScores[stage] >= FormationTable.stageMedalScores[stage][2])
			return 2;
		if(stageScores[stage] >= FormationTable.stageMedalScores[stage][1])
			return 1;
		if(stageScores[stage] >= FormationTable.stageMedalScores[stage][0])
			return 0;
		if(stageScores[stage] >= 0)
			return -1;
		return -2;
	}

	public static final int getSurvivalTier() {
		if(survivalBest >= FormationTable.survivalMedalScores[2])
			return 2;
		if(survivalBest >= FormationTable.survivalMedalScores[1])
			return 1;
		if(survivalBest >= FormationTable.survivalMedalScores[0])
			return 0;
		if(survivalBest >= 0)
			return -1;
		return -2;
	}

	public static final int getSurvivalBest() {
		return survivalBest;
	}

	/**
	 * Unless restored, tables 1 to 8 get default names again; in table 0 each row not held by
	 * lastName takes the next default name in turn, leaving no gaps.
	 */
	public static final void refreshNames() {
		if(!restored) {
			for(int i = 8; i >= 1; i--)
				for(int k = 0; k < 5; k++)
					playerNames[i][k] = new String(GameScreen.getPlayerName(k));
		}
		for(int slot = 0, label = 0; slot < 5; slot++)
			if(playerNames[0][slot].compareTo(lastName) != 0)
				playerNames[0][slot] = new String(GameScreen.getPlayerName(label++));
		updateBest();
	}

	public static final void clampStageScores() {
		for(int i = 0; i < 13; i++)
			if(stageScores[i] < 0)
				stageScores[i] = 0;
	}

	/**
	 * Seeds each table with evenly spaced scores: row r gets top minus r times (top minus
	 * bottom)/4, so 1000 and 200 give 1000,800,600,400,200.
	 */
	public static final int initialize() {
		saveSize = 0;
		playerNames = new String[9][5];
		scores = new int[9][5];
		saveSize += 9 * 5 * 4;
		pendingTable = 0;
		saveSize += 4;
		int goldTotal = 0;
		int bronzeTotal = 0;
		// Counting down lets stages 8 to 1 add their thresholds before table 0 uses the sums.
		for(int stage = 8; stage >= 0; stage--) {
			if(stage != 0)
				if(stage < 8) {
					int formationIndex = 6 + (stage - 1);
					goldTotal += FormationTable.stageMedalScores[formationIndex][2];
					bronzeTotal += FormationTable.stageMedalScores[formationIndex][0];
				} else {
					goldTotal += FormationTable.survivalMedalScores[2];
					bronzeTotal += FormationTable.survivalMedalScores[0];
				}
			for(int row = 0; row < 5; row++) {
				// Until the strings are loaded, rows get empty names.
				if(TaskScheduler.areStringsLoaded())
					playerNames[stage][row] = new String(GameScreen
							.getPlayerName(row));
				else
					playerNames[stage][row] = new String("");
				if(stage == 0)
					scores[stage][row] = goldTotal - row
							* ((goldTotal - bronzeTotal) / 4);
				else if(stage < 8)
					scores[stage][row] = FormationTable.stageMedalScores[6 + (stage - 1)][2]
							- row
							* ((FormationTable.stageMedalScores[6 + (stage - 1)][2] - FormationTable.stageMedalScores[6 + (stage - 1)][0]) / 4);
				else
					scores[stage][row] = FormationTable.survivalMedalScores[2]
							- row
							* ((FormationTable.survivalMedalScores[2] - FormationTable.survivalMedalScores[0]) / 4);
			}
		}
		stageScores = new int[13];
		for(int idx = 0; idx < 13; idx++) {
			if(idx == 0)
				stageScores[idx] = 0;
			else
				stageScores[idx] = -1;
			saveSize += 4;
		}
		queuedScores = new int[10];
		for(int slot = 0; slot < 10; slot++) {
			queuedScores[slot] = 0;
			saveSize += 4;
		}
		survivalBest = 0;
		saveSize += 4;
		bestTotal = 0;
		saveSize += 4;
		flags = 0;
		saveSize += 4;
		saveSize++;
		// Names survive only for a restored save in online mode.
		if(!restored || !WCP20083D.onlineMode) {
			lastName = "Player";
			playerName = "Player";
			restored = false;
		}
		return saveSize;
	}
}
