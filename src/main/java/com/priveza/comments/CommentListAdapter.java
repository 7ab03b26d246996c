/*
 * Feeds a ListView with comments held in memory, one row per CommentObject, showing the author
 * icon, name, relative time and text. Rows reuse their inflated views through a ViewHolder kept in
 * the view tag. addComment appends and redraws. setListData appends without redrawing, so the
 * caller must call notifyDataSetChanged after it.
 */
package com.priveza.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priveza.coffeescale.R;
import com.priveza.parseutility.DateHelper;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	
	private final Context context;
	private List<CommentObject> commentObjects;
	
    public CommentListAdapter(Context context) {
    	this.commentObjects = new ArrayList<CommentObject>();
        this.context = context;
    }
    
	public void addComment(CommentObject comment){
		commentObjects.add(comment);
		notifyDataSetChanged();
	}
	
	/**
	 * Adds to the rows already held instead of replacing them.
	 */
	public void setListData(List<CommentObject> commentObjectsResult){
		commentObjects.addAll(commentObjectsResult);
	}
		
	@Override
	public int getCount() {
		return commentObjects.size();
	}
	
	@Override
	public CommentObject getItem(int position) {
		return commentObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids change when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try{
			// The layout is inflated and its views looked up only for a new row. A recycled row
			// gets its views back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.comment_listview_detail, parent, false);
	
				holder = new ViewHolder();
				holder.userIcon = (CircleImageView) convertView.findViewById(R.id.comment_detail_author_icon);
				holder.userName = (TextView) convertView.findViewById(R.id.comment_detail_user_name);
				holder.content = (TextView) convertView.findViewById(R.id.comment_detail_comment_detail);
				holder.time = (TextView) convertView.findViewById(R.id.comment_detail_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Any failure binding a row falls into the catch, which returns a freshly inflated
			// blank row.
			// An account without a photo has an empty icon, which Picasso refuses: such a row
			// shows the placeholder.
			String icon = getItem(position).user_icon;
			Picasso.with(context).load(icon.isEmpty() ? null : icon)
				.placeholder(R.drawable.profile_head)
		 		.error(R.drawable.profile_head)
		 		.into(holder.userIcon);
			
			holder.userName.setText(getItem(position).user_name);
			Date commented_time = getItem(position).commented_time;
			// DateHelper turns the comment time into relative text.
			holder.time.setText(DateHelper.getDateDiffPretty(commented_time));
			holder.content.setText(getItem(position).comment_content);
	 	
			return convertView;
			}catch(Exception e){
				e.printStackTrace();
				return LayoutInflater.from(context).inflate(R.layout.comment_listview_detail, parent, false);
			}
	}
	
	/**
	 * Caches the four child views of a row so getView does not look them up again.
	 */
	static class ViewHolder {
		CircleImageView userIcon;
		TextView userName;
		TextView time;
		TextView content;
	}
}
