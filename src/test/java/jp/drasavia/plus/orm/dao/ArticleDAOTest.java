package jp.drasavia.plus.orm.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import jp.drasavia.plus.orm.tables.ArticleState;

@RunWith(RobolectricTestRunner.class)
public class ArticleDAOTest {
	@Test
	public void readStateIsStoredAndUpdated() {
		ArticleDAO dao = new ArticleDAO(RuntimeEnvironment.getApplication());
		int titleNo = (int) (System.nanoTime() % 100000);
		assertNull(dao.selectArticle(ArticleDAO.Service.Toon, titleNo, 3));

		dao.margeArticleState(new ArticleState(ArticleDAO.Service.Toon.getCode(), titleNo, 3, "Title", "Author", "thumb", 1, 10, 20, new Date(), false));
		dao.margeArticleState(new ArticleState(ArticleDAO.Service.Toon.getCode(), titleNo, 3, "Title", "Author", "thumb", 2, 30, 100, new Date(), false));

		ArticleState read = dao.selectArticle(ArticleDAO.Service.Toon, titleNo, 3);
		assertEquals(2, read.getState());
		assertEquals(100, read.getPercent());
		assertEquals(1, dao.selectArticleList(ArticleDAO.Service.Toon, titleNo).size());
	}
}
