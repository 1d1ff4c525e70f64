/*
 * Binds a store list row's thumbnail, title, author and genre views and wires its click handlers.
 * Tapping the genre opens ToonGenreResultActivity on its store tab for that genre. Tapping the row
 * records the click through NClickUtil and opens the store article list for the title. Both
 * handlers ignore taps that DrasaviaUtil.enableClickFastCheck rejects.
 */
package jp.drasavia.ui.common.viewholder

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import jp.drasavia.plus.R
import jp.drasavia.plus.ui.common.view.ThumbnailImageView
import jp.drasavia.plus.ui.search.ToonGenreResultActivity
import jp.drasavia.plus.utils.ActivityUtil
import jp.drasavia.plus.utils.DrasaviaUtil
import jp.drasavia.plus.utils.NClickUtil

/**
 * 스토어용 타이틀 텍스트 (작품 제목,저자,장르)
 */
class CellListStoreTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
	val mThumbnail: ThumbnailImageView = view.findViewById<ThumbnailImageView>(R.id.cell_list_store_ranking_thumbnail) as ThumbnailImageView
	val tvTitle: TextView = view.findViewById<TextView>(R.id.cell_list_store_ranking_tv_title) as TextView
	val tvAuthor: TextView = view.findViewById<TextView>(R.id.cell_list_store_ranking_tv_author) as TextView
	val tvGenre: TextView = view.findViewById<TextView>(R.id.cell_list_store_ranking_tv_genre) as TextView

	fun setThumbnail(url: String?) {
		mThumbnail.setThumbnail(url)
	}

	fun setTitle(title: String?) {
		tvTitle.text = title
	}

	fun setAuthor(author: String?) {
		tvAuthor.text = author
	}

	fun setGenre(genreTxt: String?, genreNo: Int) {
		tvGenre.text = genreTxt
		tvGenre.setOnClickListener {
			// The listener captures genreNo and genreTxt, so each rebinding replaces it with one
			// that carries the new values.
			if (DrasaviaUtil.enableClickFastCheck()) {
				val intent = Intent(itemView.context, ToonGenreResultActivity::class.java).apply {
					putExtra("genreno", genreNo)
					putExtra("genrename", genreTxt)
					putExtra("inittab", ToonGenreResultActivity.INIT_TAB_STORE)
				}
				itemView.context.startActivity(intent)
			}
		}
	}

	fun setOnclick(context: Context?, titleNo: Int?, nclickArea: String) {
		itemView.setOnClickListener {
			if (DrasaviaUtil.enableClickFastCheck()) {
				NClickUtil.nclick(nclickArea, "", "$titleNo", "", "")
				// A null titleNo is passed as 0 here, while the nclick call above receives the
				// text "null".
				ActivityUtil.startActivityStoreArticleList(context, titleNo ?: 0)
			}
		}
	}

}
