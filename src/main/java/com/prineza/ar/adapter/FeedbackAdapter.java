/*
 * Binds user feedback messages to rows. Each row shows a type label, the message, an optional
 * reply block, and upload and reply dates. Messages that are answered but still unread get the
 * button color on their text. All others use text_color05. Both timestamps are strings of epoch
 * milliseconds formatted as yyyy-MM-dd. When one cannot be parsed, today's date is shown in its
 * place.
 */
package com.prineza.ar.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prineza.ar.R;
import com.prineza.ar.bean.FBMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FeedbackAdapter extends BaseQuickAdapter<FBMessage, BaseViewHolder> {
    private Context context;

    public FeedbackAdapter(Context context, int layoutId) {
        super(layoutId);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, FBMessage item) {
        ConstraintLayout reply = helper.getView(R.id.feedback_layout);

        // Highlighting needs both flags: an answered message that has been read, or any unanswered
        // one, gets the normal color.
        if (!item.getIsRead() && item.getIsAnswer()) {
            helper.setTextColor(R.id.feedback_type, context.getResources().getColor(R.color.base_btn_color));
            helper.setTextColor(R.id.feedback_opinion, context.getResources().getColor(R.color.base_btn_color));
            helper.setTextColor(R.id.feedback_reply_text, context.getResources().getColor(R.color.base_btn_color));
            helper.setTextColor(R.id.feedback_reply_user, context.getResources().getColor(R.color.base_btn_color));
        } else {
            helper.setTextColor(R.id.feedback_type, context.getResources().getColor(R.color.text_color05));
            helper.setTextColor(R.id.feedback_opinion, context.getResources().getColor(R.color.text_color05));
            helper.setTextColor(R.id.feedback_reply_text, context.getResources().getColor(R.color.text_color05));
            helper.setTextColor(R.id.feedback_reply_user, context.getResources().getColor(R.color.text_color05));
        }

        // An fbType of 1 uses the first array entry, and any other value uses the second. The
        // array must therefore hold at least two entries. A colon is appended, so an entry "A"
        // shows as "A:".
        String[] array = context.getResources().getStringArray(R.array.opinion_problem);
        String feedbackType = item.getFbType() == 1 ? array[0] + ":" : array[1] + ":";
        String uploadTime, replyTime;

        // Long.parseLong throws NumberFormatException on null, empty or non-numeric text. The
        // catch then falls back to the current date, so the row never shows a blank date.
        try {
            uploadTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .format(Long.parseLong(item.getCreateTime()));
        } catch (Exception e) {
            e.printStackTrace();
            uploadTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .format(new Date());
        }
        // The same fallback applies to the reply time, which is formatted for every row, answered
        // or not.
        try {
            replyTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .format(Long.parseLong(item.getUpdateTime()));
        } catch (Exception e) {
            e.printStackTrace();
            replyTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .format(new Date());
        }

        String opinion = item.getMessage();

        helper.setText(R.id.feedback_type, feedbackType);
        helper.setText(R.id.feedback_opinion, opinion);
        // The reply block and its text appear only for answered messages. Otherwise the whole
        // block is hidden, so a recycled row does not keep an old reply.
        if (item.getIsAnswer()) {
            reply.setVisibility(View.VISIBLE);
            helper.setText(R.id.feedback_reply_text, item.getAnswer());
        } else {
            reply.setVisibility(View.GONE);
        }

        helper.setText(R.id.feedback_upload_time, uploadTime);
        helper.setText(R.id.feedback_reply_time, replyTime);
    }
}
