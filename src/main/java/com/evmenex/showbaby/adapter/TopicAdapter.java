/*
 * Lists topic articles in one layout, showing each TopicDetail's title, author, content, date and
 * comment count through a holder cached as the view's tag.
 */
package com.evmenex.showbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.entity.TopicDetail;

import java.util.List;

public class TopicAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	List<TopicDetail> l;

	public TopicAdapter(Context context, List<TopicDetail> l) {
		this.context = context;
		this.l = l;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return l.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicHolder holder = null;
		// A new row inflates the layout and stores its views in a holder as the view's tag; a
		// recycled row reads that holder back instead of searching again.
		if (convertView == null) {
			holder = new TopicHolder();
			convertView = inflater.inflate(R.layout.adapter_topic, null);
			holder.topic_parent_name = (TextView) convertView
					.findViewById(R.id.topic_parent_name);
			holder.topic_introduce = (TextView) convertView
					.findViewById(R.id.topic_introduce);
			holder.topic_name = (TextView) convertView
					.findViewById(R.id.topic_name);
			holder.topic_pinlun = (TextView) convertView
					.findViewById(R.id.topic_pinlun);
			holder.topic_date = (TextView) convertView
					.findViewById(R.id.topic_date);
			convertView.setTag(holder);
		} else {
			holder = (TopicHolder) convertView.getTag();
		}
		TopicDetail topic = l.get(position);
		// topic_parent_name shows the article title and topic_name the author.
		holder.topic_parent_name.setText(topic.getArticle_title());
		holder.topic_name.setText(topic.getArticle_user());
		holder.topic_introduce.setText(topic.getArticle_content());
		// The date is shown with a tab and "|" appended, and the comment count with a suffix.
		holder.topic_date.setText(topic.getArticle_time()+"\t|");
		holder.topic_pinlun.setText(topic.getComment_num()+"评论");
		return convertView;
	}

	class TopicHolder {
		TextView topic_parent_name;// 文章标题
		TextView topic_introduce; // 文章内容
		TextView topic_name;// 文章发表者
		TextView topic_pinlun; // 文章评论量
		TextView topic_date; // 文章的发表日期
	}
}
