/*
 * Detail fragment contract: receives screen size, density and content, plus reward-movie
 * completion.
 */
package jp.drasavia.plus.ui.detail.common;

import jp.drasavia.plus.data.ContentListVO;

public interface IDetailFragment {

    void setData(int screenWidth, int screenHeight, float density, ContentListVO vo);

    void rewardMovieComplete();
}
