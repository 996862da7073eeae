/*
 * Helpers shared by the dictionary tests for reading and driving lists and for setting up the
 * server. They lay a ListView out so its rows exist as child views, read TextView texts by id, and
 * find and click rows. They also report which activity was started next. post sends forms through
 * the app's xUtils HttpUtils client and blocks until either callback answers; wordBookOf builds on
 * it to reset the word book before a test. row and column both go through rows, so every call
 * measures and lays the list out again.
 */
package com.soldedor.fm086.dictionary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/** What the dictionary tests share: rows of a list as laid out, texts, and server-side set-up through the app's HTTP client. */
final class Dict {

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private Dict() {
    }

    /** Lays the list out tall enough for all its rows and returns them. */
    static List<View> rows(ListView list) {
        // A ListView creates child views only for rows that fit its height, so an exact 480 by
        // 4000 size is forced; rows that would fall below that height are not returned. Measuring
        // must come before layout, which is the step that creates the children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        // Children are in screen order, so index 0 is the first row shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The text of the view with this id in the row (or screen), or null when there is none. */
    static String text(View parent, int id) {
        View v = parent.findViewById(id);
        // A missing id and a view that is not a TextView both give null; getText is turned into a
        // String so styled text compares as plain text.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    static String text(Activity activity, int id) {
        // The decor view spans the whole window, so an id anywhere on screen is found, including
        // in the title area.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The texts of one view id over all rows of the list. */
    static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            // Null texts are kept, so the list has one entry per row and prints them as null.
            texts.add(text(row, id));
        }
        return texts;
    }

    /** The first row that holds this text under this id. */
    static View row(ListView list, int id, String text) {
        for (View row : rows(list)) {
            // The sought text is the receiver, so a row lacking the id (null) just fails to match
            // instead of throwing.
            if (text.equals(text(row, id))) {
                return row;
            }
        }
        // The message lists the whole column that was seen, to show why the match failed.
        throw new AssertionError("no row " + text + " in " + column(list, id));
    }

    static void clickRow(ListView list, View row) {
        // getPositionForView maps the laid-out row back to its adapter position. performItemClick
        // then calls the list's item listener with the same view, position and id a tap would
        // give.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    static String startedClass(Activity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call returns
        // the following start or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Posts a form to the stand-in server as the logged-in user, the way the app does, and returns the reply. */
    static String post(String path, String... keyValues) {
        RequestParams params = new RequestParams();
        // compid and rcode are read from BaseApplication's static fields at call time, so the
        // login state set by TestUtil decides which user the server acts for.
        params.addBodyParameter("compid", "" + BaseApplication.userId);
        params.addBodyParameter("rcode", BaseApplication.userRcode);
        // Arguments are taken in key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.addBodyParameter(keyValues[i], keyValues[i + 1]);
        }
        // A one-element array lets the anonymous callback write the reply, because captured locals
        // must be effectively final.
        final String[] reply = new String[1];
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.wordbook.example/App/" + path, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> r) {
                        reply[0] = r.result;
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failure also gives non-null text, so the wait below ends and the
                        // caller gets "failure " plus the message instead of an exception.
                        reply[0] = "failure " + s;
                    }
                });
        // send returns before the reply arrives, so this polls until one of the callbacks has
        // written the result.
        TestUtil.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** Empties the word book, then puts these dictionary ids in it (English-looked-up when the flag is set). */
    static void wordBookOf(int... dictIds) {
        // The book is emptied first so that it ends up holding exactly the given ids; with no ids
        // it is only emptied.
        post("WoreBookClear");
        for (int id : dictIds) {
            // The day digit is 1 + id % 9 and so always a single digit from 1 to 9. Even ids are
            // sent as English lookups. For example, id 4 gives day digit 5 and isEnglish "1",
            // while id 41 gives 1 + 5 = 6 and "0".
            post("WordBookCollect", "dictID", "" + id, "op", "add", "addTime", "2026-06-0" + (1 + id % 9), "isEnglish", id % 2 == 0 ? "1" : "0");
        }
    }
}
