/*
 * Robolectric tests of ArticleDAO and ArticleReadHistoryDAO against the app's database. Each test
 * takes its title numbers from System.nanoTime() modulo 100000, so they are unlikely to match rows
 * already stored. Each then writes through the DAO and checks what the queries return.
 */
package jp.drasavia.plus.orm.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import jp.drasavia.plus.orm.tables.ArticleReadHistory;
import jp.drasavia.plus.orm.tables.ArticleState;

@RunWith(RobolectricTestRunner.class)
public class ArticleDAOTest {
	@Test
	public void readStateIsStoredAndUpdated() {
		ArticleDAO dao = new ArticleDAO(RuntimeEnvironment.getApplication());
		int titleNo = (int) (System.nanoTime() % 100000);
		assertNull(dao.selectArticle(ArticleDAO.Service.Toon, titleNo, 3));

		// Both merges have the same service, title and episode, so the assertions expect the
		// second state, 2 at 100 percent, to replace the first rather than add a row.
		dao.margeArticleState(new ArticleState(ArticleDAO.Service.Toon.getCode(), titleNo, 3, "Title", "Author", "thumb", 1, 10, 20, new Date(), false));
		dao.margeArticleState(new ArticleState(ArticleDAO.Service.Toon.getCode(), titleNo, 3, "Title", "Author", "thumb", 2, 30, 100, new Date(), false));

		ArticleState read = dao.selectArticle(ArticleDAO.Service.Toon, titleNo, 3);
		assertEquals(2, read.getState());
		assertEquals(100, read.getPercent());
		assertEquals(1, dao.selectArticleList(ArticleDAO.Service.Toon, titleNo).size());
	}

	@Test
	public void theCardOfLastReadTitlesHoldsTheEpisodeReadLastOfEachTitle() throws Exception {
		ArticleDAO dao = new ArticleDAO(RuntimeEnvironment.getApplication());
		int titleNo = (int) (System.nanoTime() % 100000) + 1;
		for (int[] read : new int[][] {{titleNo, 1}, {titleNo + 1, 1}, {titleNo, 2}}) {
			dao.margeArticleState(new ArticleState(ArticleDAO.Service.Toon.getCode(), read[0], read[1], "Title", "Author", "thumb", 0, 0, 0, new Date(), false));
			// The pause gives each merge a later Date, so episode 2 of titleNo, written last, is
			// expected first on the card.
			Thread.sleep(2);
		}

		List<ArticleState> card = dao.selectLastReadArticleListForCard(ArticleDAO.Service.Toon);
		assertEquals(titleNo, card.get(0).getTitleNo());
		assertEquals(2, card.get(0).getArticleNo());
	}

	@Test
	public void aReadIsRecordedWhenTheHistoryIsFull() {
		ArticleReadHistoryDAO history = new ArticleReadHistoryDAO(RuntimeEnvironment.getApplication());
		int titleNo = (int) (System.nanoTime() % 100000) + 1;
		// i runs from 0 to 51, so 52 reads of different titles are merged, and the last one,
		// titleNo + 51, must still be listed after trimming.
		for (int i = 0; i <= 51; i++) {
			history.mergeAndDeleteLimitedArticle(new ArticleReadHistory(ArticleDAO.Service.Toon.getCode(), titleNo + i, 0, "Title " + i, "",
					1, "第1話", "", "Author", "N", new Date()));
		}

		List<ArticleReadHistory> shown = history.selectArticleListFromServiceCode(ArticleDAO.Service.Toon.getCode());
		assertTrue("the last read is missing", shown.stream().anyMatch(read -> read.getTitleNo() == titleNo + 51));
	}

	@Test
	public void trimmingTheHistoryKeepsTheNewerVolumeOfTheOldestTitle() {
		ArticleReadHistoryDAO history = new ArticleReadHistoryDAO(RuntimeEnvironment.getApplication());
		int service = ArticleDAO.Service.Novel.getCode();
		int titleNo = (int) (System.nanoTime() % 100000) + 1;
		long now = System.currentTimeMillis();
		// volume 1 read first, 49 other titles, volume 2 read last; one more read goes past 50
		int[][] reads = new int[52][];
		reads[0] = new int[] {titleNo, 1};
		for (int i = 1; i <= 49; i++) reads[i] = new int[] {titleNo + i, 0};
		reads[50] = new int[] {titleNo, 2};
		reads[51] = new int[] {titleNo + 50, 0};
		for (int i = 0; i < reads.length; i++) {
			history.mergeAndDeleteLimitedArticle(new ArticleReadHistory(service, reads[i][0], reads[i][1], "Title", "",
					1, "第1話", "", "Author", "N", new Date(now - 100000 + i)));
		}

		// After 52 reads the oldest row, volume 1, is expected to be gone while the volume 2 row
		// of the same title stays, so trimming removes a single read and not the whole title.
		assertTrue("the oldest read stays", history.selectArticleList(1, titleNo).isEmpty());
		assertEquals(1, history.selectArticleList(2, titleNo).size());
	}
}
