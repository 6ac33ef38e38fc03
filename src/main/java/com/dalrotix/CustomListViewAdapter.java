/*
 * Binds SearchResults items to list_row rows, showing each item's date, content and id in three
 * text views. getView inflates a row only when the list supplies no recycled view, and it stores a
 * ViewHolder in the view's tag so that reuse skips findViewById.
 */
package com.dalrotix;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomListViewAdapter extends ArrayAdapter<SearchResults> {
	private Context activity;
	private ArrayList<SearchResults> entries;

	public CustomListViewAdapter(Activity messages, int list_row,
			ArrayList<SearchResults> entries) {
		super(messages, list_row, entries);
       
		// The same list is passed to the superclass, and getView indexes it directly by position.
		this.entries = entries;
		this.activity = messages;
	}
	
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		
		// A recycled view already carries its holder in its tag, so only new rows are inflated.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_row, null);
			holder = new ViewHolder();	
			
			// set the view holders widgets
			holder.messageDate = (TextView) v.findViewById(R.id.tvMessageDate);
			holder.messageContent = (TextView) v.findViewById(R.id.tvMessageContent);	
			holder.messageId = (TextView) v.findViewById(R.id.tvMessageId);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		final SearchResults sr = entries.get(position);
		// A null entry leaves the recycled row's previous text in place.
		if (sr != null) {
			// set the text content of the widgets
			holder.messageDate.setText(sr.getMessageDate());
			holder.messageContent.setText(sr.getMessageContent());
			holder.messageId.setText(sr.getMessageId());
		}
		
		//return the view
    	return v;
	}
	
	/**
	 * Caches one row's three text views; it is attached with setTag and read back with getTag.
	 */
	public static class ViewHolder {
		public TextView messageDate;
	    public TextView messageContent;
	    public TextView messageId;
	}
}
