/*
 * Contract for a detail container: triggers image setup and exposes its movie views.
 */
package jp.drasavia.plus.ui.detail.common;

import java.util.List;

import jp.drasavia.plus.ui.detail.item.content.DetailMovieView;

public interface IDetailLayout {

    public void setDetailImage();

    public List<DetailMovieView> getDetailMovieList();
}
