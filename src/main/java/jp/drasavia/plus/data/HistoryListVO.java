/*
 * Turns locally stored read-history rows into ArticleVO objects for display; parse does nothing,
 * so data only arrives through setHistoryData. Each call replaces the previous list.
 */
package jp.drasavia.plus.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.orm.tables.ArticleReadHistory;

public class HistoryListVO extends BaseVO{
	public List<ArticleVO> articleHistoryList;

	public HistoryListVO()
	{
		// Starts with an empty list so hasData works before any history is set.
		articleHistoryList = new ArrayList<ArticleVO>();
	}

	public HistoryListVO(String json)
	{
		super.setJSON(json);
	}

	@Override
	protected void parse()
	{

	}
	public void setHistoryData(List<ArticleReadHistory> readHistoryList) {
		try {
		articleHistoryList = new ArrayList<ArticleVO>();

		for (int i = 0; i < readHistoryList.size(); i++) {
			ArticleVO articleVo = new ArticleVO();
			articleVo.titleNo = readHistoryList.get(i).getTitleNo();
			articleVo.titleTitle = readHistoryList.get(i).getTitleName();
			articleVo.no = readHistoryList.get(i).getArticleNo();
			articleVo.title = readHistoryList.get(i).getArticleName();
			articleVo.pathThumbnail = readHistoryList.get(i).getArticleThumnail();
			articleVo.pathTitleThumnail = readHistoryList.get(i).getTitleThumnail();
			articleVo.author = readHistoryList.get(i).getAuthor();
			// TextUtils.equals accepts null, so the flag is true only for exactly "Y".
			articleVo.isAppignoreflg = TextUtils.equals(readHistoryList.get(i).getAppIgnoreFlg(), "Y");

			articleHistoryList.add(articleVo);

		}} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean hasData()
	{
		return articleHistoryList.size() > 0;
	}
}
