/*
 * Handles touches itself to resize the header's content and to drive the two callbacks.
 * onTouchEvent turns downward drags at the top into header height, and release either starts a
 * refresh or collapses the header; a long upward swipe at the end calls the same startLoadMore as
 * a footer tap. The refreshing and loading flags stay set until the host calls stopRefresh or
 * stopLoadMore, and they block new callbacks of the same kind meanwhile.
 */
package com.evmenex.showbaby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmenex.showbaby.R;

/**
 * A ListView with one pull-to-refresh header, always at position 0, no taller than it is pulled and
 * never a tappable row, and a load-more footer, which no tap or key takes for a row. Pulling the top down past the header's height and
 * letting go refreshes, and is no tap; tapping the footer, or pulling up at the end, loads more.
 * Footer mode 101 means more pages exist; 102 removes the footer.
 */
public class XListViewHJR extends ListView {

	public interface IXListViewListHJR {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Drag distance is divided by this, so the header grows slower than the finger: a 90 px move
	 * adds 50 px.
	 */
	private static final float PULL_RATIO = 1.8f;
	private final View header, headerContent, footer;
	private final TextView headerHint, footerHint;
	private final ProgressBar headerProgress, footerProgress;
	private final int readyHeight;
	private IXListViewListHJR listener;
	/**
	 * footerShown mirrors whether the footer is attached, so it is added or removed once; pulled
	 * marks a gesture that moved the header.
	 */
	private boolean pullRefresh = true, pullLoad = true, refreshing, loading, footerShown, pulled;
	private float lastY, downY;

	public XListViewHJR(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// 60 dp in pixels, for example 120 px at density 2; a header taller than this on release
		// starts a refresh.
		readyHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		setHeaderHeight(0);
		addHeaderView(header, null, false);
	}

	public void setAdapter(ListAdapter adapter, int footMode) {
		removeFootViewHJR(footMode);
		super.setAdapter(adapter);
	}

	/**
	 * Only 101 and 102 change the attached view; any other mode just clears footerShown, which
	 * makes startLoadMore do nothing.
	 */
	public void removeFootViewHJR(int mode) {
		if (mode == 101 && !footerShown) {
			addFooterView(footer, null, false);
		} else if (mode == 102 && footerShown) {
			removeFooterView(footer);
		}
		footerShown = mode == 101;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
	}

	public void setXListViewListener(IXListViewListHJR listener) {
		this.listener = listener;
	}

	/**
	 * refreshing is cleared first so that setHeaderHeight puts back the normal hint.
	 */
	public void stopRefresh() {
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	/**
	 * Shared by the footer tap and the upward swipe; the loading flag allows one pending load
	 * until stopLoadMore.
	 */
	private void startLoadMore() {
		if (pullLoad && footerShown && !loading && listener != null) {
			loading = true;
			footerProgress.setVisibility(View.VISIBLE);
			footerHint.setText(R.string.xlistview_header_hint_loading);
			listener.onLoadMore();
		}
	}

	private int headerHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Negative heights clamp to 0, so pushing an open header back up stops at collapsed.
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
		// While refreshing, the loading text is kept instead of the height-based hint.
		if (!refreshing) {
			headerHint.setText(lp.height > readyHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = downY = ev.getRawY();
			pulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Resizes only while position 0 is visible and the drag goes down or the header is
			// already open, so an upward drag shrinks an open header before the list scrolls;
			// returning true keeps the list from scrolling meanwhile.
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || headerHeight() > 0)) {
				setHeaderHeight(headerHeight() + (int) (dy / PULL_RATIO));
				pulled = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past readyHeight the header parks at exactly readyHeight while refreshing; shorter,
			// or with no listener, it collapses; during a refresh it is left as it is.
			if (pullRefresh && !refreshing && headerHeight() > readyHeight && listener != null) {
				refreshing = true;
				headerHint.setText(R.string.xlistview_header_hint_loading);
				headerProgress.setVisibility(View.VISIBLE);
				setHeaderHeight(readyHeight);
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			// Also loads when the finger travelled up more than readyHeight from where it went
			// down and the last item, which getCount counts together with header and footer, is
			// visible.
			if (downY - ev.getRawY() > readyHeight && getLastVisiblePosition() >= getCount() - 1) {
				startLoadMore();
			}
			if (pulled) {
				// A pull ends here: the list cancels its touch rather than take it as a tap.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
