/*
 * Binds a list of BookBean to ranking rows, each showing the book icon through the shared image
 * loader, the name, the author with a "作者：" prefix, the description and a rank badge. Rows are
 * recycled through a ViewHolder stored as the view's tag, so child views are looked up only when a
 * row is first inflated. The badge depends only on the position: the first three rows get red,
 * orange and yellow backgrounds labelled 1 to 3, and every later row gets a gray badge showing
 * position + 1.
 */
package com.lormelia.motiereader.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BookBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CateRankAdapter1 extends LormeliaBaseAdapter<BookBean> {



    public CateRankAdapter1(Context mContext, ImageLoader imageLoader, ArrayList<BookBean> data) {
        super(mContext, imageLoader, data);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its holder in its tag; only a new row is inflated and has
        // its children looked up.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.mt_rank_cate_item, null);
            convertView.setTag(holder);

            holder.book_img = (ImageView) convertView.findViewById(R.id.book_img);
            holder.book_name = (TextView) convertView.findViewById(R.id.book_name);
            holder.book_writer = (TextView) convertView.findViewById(R.id.book_writer);
            holder.book_des = (TextView) convertView.findViewById(R.id.book_des);
            holder.rank_num = (TextView) convertView.findViewById(R.id.rank_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        imageLoader.displayImage(datas.get(position).getIcon(), holder.book_img);
        holder.book_name.setText(datas.get(position).getName());
        holder.book_writer.setText("作者： "+datas.get(position).getAnthorName());
        holder.book_des.setText(datas.get(position).getIntroduce());
        // Worked case: position 0 shows a red "1", position 2 a yellow "3" and position 9 a gray
        // "10".
        switch (position) {
            case 0:
                holder.rank_num.setBackgroundResource(R.drawable.rank_bg_red);
                holder.rank_num.setText("1");
                break;
            case 1:
                holder.rank_num.setBackgroundResource(R.drawable.rank_bg_org);
                holder.rank_num.setText("2");
                break;
            case 2:
                holder.rank_num.setBackgroundResource(R.drawable.rank_bg_yellow);
                holder.rank_num.setText("3");
                break;
            default:
                holder.rank_num.setBackgroundResource(R.drawable.rank_bg_gray);
                holder.rank_num.setText(position+1+"");
                break;
        }
        return convertView;
    }



    /**
     * Holds the row's child views so getView can skip findViewById when it reuses a converted
     * view.
     */
    private class ViewHolder {

        public ImageView book_img;
        public TextView book_name;
        public TextView book_writer;
        public TextView rank_num;
        public TextView book_des;

    }


}
