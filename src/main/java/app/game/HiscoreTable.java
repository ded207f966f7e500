/*
 * The high score table and the running score of the match in play. scores and names hold the rows
 * best first; an empty row has score 0 and name "". The table is kept in one record of the record
 * store, read when the table is made and written by saveName, so it lasts from one run to the next.
 */
package app.game;

public class HiscoreTable
{
	private static final String STORE_NAME = "hiscores";
	public int[] scores;
	public String[] names;
	private int score;
	private RecordStoreManager store;

	public HiscoreTable(int rows)
	{
		scores = new int[rows];
		names = new String[rows];
		for (int i = 0; i < rows; i++) names[i] = "";
		store = new RecordStoreManager();
		try
		{
			store.openStore(STORE_NAME);
			if (store.getRecordCount() > 0)
			{
				store.nextRecord();
				for (int i = 0; i < rows; i++)
				{
					names[i] = store.readString();
					scores[i] = store.readInt();
				}
			}
			store.closeStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void restart()
	{
		score = 0;
	}

	public void addScore(int points)
	{
		score += points;
	}

	public int getScore()
	{
		return score;
	}

	/**
	 * True when the running score beats the last row.
	 */
	public boolean isHighScore()
	{
		return score > scores[scores.length - 1];
	}

	/**
	 * Puts the running score and name in rank order, below rows with an equal score; the rows it
	 * passes move down one and the last row drops off. Then the table is saved.
	 */
	public void saveName(String name)
	{
		int i = scores.length - 1;
		while (i > 0 && score > scores[i - 1])
		{
			scores[i] = scores[i - 1];
			names[i] = names[i - 1];
			i--;
		}
		scores[i] = score;
		names[i] = name;
		try
		{
			store.openStore(STORE_NAME);
			for (i = 0; i < scores.length; i++)
			{
				store.writeString(names[i]);
				store.writeInt(scores[i]);
			}
			if (store.getRecordCount() > 0) store.flushRecord(1);
			else store.flushWrite();
			store.closeStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
