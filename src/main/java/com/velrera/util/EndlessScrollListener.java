/*
 * Scroll listener that asks for more data once the list's last item comes into view. The isLoading
 * flag blocks repeat requests until the caller signals completion through onComplete.
 */
package com.velrera.util;

import android.widget.AbsListView;

public class EndlessScrollListener implements  AbsListView.OnScrollListener{
	
	
	public interface LoadMoreListener{
		public void onLoad();
	}
private LoadMoreListener loadmoreListener;
private boolean isLoading;
	public EndlessScrollListener(LoadMoreListener loadmoreListener){
		this.loadmoreListener =  loadmoreListener;
		
	}

	
	public void onComplete(){
		isLoading = false;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int last = firstVisibleItem +  visibleItemCount;
		// E.g. first 10, visible 5 and total 15 give last 15, so one load starts; later scroll
		// events skip loading until onComplete clears the flag.
		if(last >= totalItemCount && !isLoading){
			RLog.e("Loading started....");
			isLoading =  true;
			loadmoreListener.onLoad();
		}else {
			RLog.e("Loading completed...");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

}
