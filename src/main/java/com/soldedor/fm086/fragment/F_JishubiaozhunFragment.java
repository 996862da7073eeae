/*
 * Shows the user's saved technical-standard items in a list and lets the user select rows to
 * delete or clear them all. The list is loaded from a server each time the fragment resumes. Edit
 * mode is switched from outside by two broadcasts. Their receivers flip the static editMode flag,
 * show or hide the bottom bar and redraw the list so row checkboxes appear or vanish. Three
 * AsyncTasks fetch a URL off the main thread through InformationActivity.fetchText and act on the
 * reply on the main thread: LoadTask fills articles, DeleteTask reloads after a successful delete,
 * and ClearTask empties the list locally. articles and checkedStates are parallel lists, and the
 * adapter and delete button both read index i of each as row i.
 */
package com.soldedor.fm086.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.soldedor.fm086.FavoritesActivity;
import com.soldedor.fm086.InformationActivity;
import com.soldedor.fm086.JishubiaozhunActivity;
import com.soldedor.fm086.NewFavoritesActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Ziliaoku;

import java.util.ArrayList;
import java.util.List;

public class F_JishubiaozhunFragment extends Fragment {
    /**
     * The same list instance is handed to ArticleAdapter in onCreate, so LoadTask and ClearTask
     * change it in place with clear and addAll rather than replacing it.
     */
    private List<Ziliaoku> articles = new ArrayList<Ziliaoku>();
    private ArticleAdapter articleAdapter;
    private ListView listView;

    private View rootView;
    /**
     * Sent as pageIndex on every list request; nothing in this class changes it from 1, and
     * pageSize 20000 asks for everything in one page.
     */
    private int pageIndex = 1;

    private RelativeLayout bottomLayout;
    private ImageView clearButton, deleteButton;
    private LinearLayout emptyLayout;
    private TextView tipText;
    /**
     * Reassigned to whichever row getView bound last, so it does not point at any particular row.
     */
    private CheckBox checkBox;
    // Per-row selection state, parallel to articles
    private List<Boolean> checkedStates = new ArrayList<Boolean>();
    /**
     * Comma-separated ids of the checked rows, rebuilt from scratch on each delete click.
     */
    private String selectedIds = "";
    /**
     * Static, so its value is shared by every instance of this fragment and outlives any one of
     * them; it is written by both receivers and by ClearTask.
     */
    public static boolean editMode = false;
    /**
     * Turns edit mode on only when there is something to edit; with an empty list it forces the
     * mode off and shows a toast instead, leaving the bottom bar as it was.
     */
    BroadcastReceiver editModeOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (articles.size() > 0) {
                editMode = true;
                FavoritesActivity.editButton.setText("取消");
                bottomLayout.setVisibility(View.VISIBLE);
                // Redrawing makes getView run again, which shows each row's checkbox.
                articleAdapter.notifyDataSetChanged();
            } else {
                editMode = false;
                FavoritesActivity.editButton.setText("编辑");
                Toast.makeText(getActivity(), "暂无收藏，无法编辑...", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Leaves edit mode unconditionally, hides the bottom bar and redraws so checkboxes disappear;
     * checkedStates is kept, so re-entering edit mode shows the earlier selections.
     */
    BroadcastReceiver editModeOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FavoritesActivity.editButton.setText("编辑");
            editMode = false;
            bottomLayout.setVisibility(View.GONE);
            articleAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.databankfragment1, container,
                false);

        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottomLayout);
        listView = (ListView) rootView.findViewById(R.id.listView1);
        clearButton = (ImageView) rootView.findViewById(R.id.qingkong);
        deleteButton = (ImageView) rootView.findViewById(R.id.shanchu);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.tishizanwu);
        tipText = (TextView) rootView.findViewById(R.id.tishiText);
        // The empty-state layout is labelled for this fragment's category.
        tipText.setText("技术标准");

        IntentFilter intentFilter = new IntentFilter(FavoritesActivity.techStandardAction);
        // Registered here and removed in onDestroy, so the receivers live as long as the fragment
        // rather than just its view.
        getActivity().registerReceiver(editModeOnReceiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter(FavoritesActivity.cancelTechStandardAction);
        getActivity().registerReceiver(editModeOffReceiver, intentFilter2);

        clearButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Both branches return false, so the event is not consumed and the click listener
                // below still fires; the colour change is only press feedback.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    clearButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
                } else if (motionEvent.getAction() == motionEvent.ACTION_UP) {
                    clearButton.setBackgroundColor(Color.parseColor("#00000000"));
                } else {
                    return false;
                }
                return false;
            }
        });
        // Same press-feedback pattern as the clear button.
        deleteButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    deleteButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
                } else if (motionEvent.getAction() == motionEvent.ACTION_UP) {
                    deleteButton.setBackgroundColor(Color.parseColor("#00000000"));
                } else {
                    return false;
                }
                return false;
            }
        });
        // Clearing happens only after the user confirms in a dialog, and the request covers the
        // whole category for this user, not just the checked rows.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("确定要清空技术标准吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new ClearTask().execute(new String[]{"https://www.materials.example/App/MaterialClear?compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&category=12"});
                    }
                }).setNegativeButton("取消", null).create();
                builder.show();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty list the click does nothing, not even the toast.
                if (articles.size() > 0) {
                    selectedIds = "";
                    // Example: with rows 0 and 2 checked and ids 5 and 9, selectedIds becomes
                    // "5,9," and the request sends idList=5,9.
                    for (int i = 0; i < checkedStates.size(); i++) {
                        if (checkedStates.get(i) == true) {
                            selectedIds += articles.get(i).getId() + ",";
                        }
                    }
                    // selectedIds cannot be null here because it was reset just above; an empty
                    // string means no row was checked.
                    if (selectedIds != null && !selectedIds.equals("")) {
                        // Drop the trailing comma from the id list
                        new DeleteTask().execute(new String[]{"https://www.materials.example/App/MaterialDele?compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&idList=" + selectedIds.substring(0, selectedIds.length() - 1)});
                    } else {
                        Toast.makeText(getActivity(), "请选中要删除的内容...", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before any view exists, so the adapter already holds the shared articles list
        // when LoadTask attaches it.
        articleAdapter = new ArticleAdapter(articles, getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning from the detail screen refreshes the list; the result
        // replaces the rows rather than appending to them.
        new LoadTask()
                .execute(new String[]{"https://www.materials.example/App/MaterialList?compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&category=12&pageSize=20000&pageIndex=" + pageIndex});
        super.onResume();
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(editModeOnReceiver);
        getActivity().unregisterReceiver(editModeOffReceiver);
        super.onDestroy();
    }

    /**
     * Binds each Ziliaoku to a row showing its title and a checkbox; the checkbox's visibility
     * follows editMode and its checked state comes from checkedStates by position.
     */
    class ArticleAdapter extends BaseAdapter {
        private List<Ziliaoku> items;
        private LayoutInflater inflater;

        public ArticleAdapter(List<Ziliaoku> items, Context context) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // items is the fragment's articles list itself, so its size changes whenever the tasks
            // change articles.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(final int position) {
            // The position doubles as the id; the real article id is read from articles when a row
            // is clicked.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled views are reused, so everything that depends on position is set again below
            // and a reused view never keeps another row's state.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_ziliaoku_item, null);
            }
            checkBox = (CheckBox) convertView.findViewById(R.id.imageView1);
            // Needs checkedStates to hold at least position+1 entries; LoadTask grows it to match
            // articles.
            checkBox.setChecked(checkedStates.get(position));
            TextView head = (TextView) convertView.findViewById(R.id.title);


            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }

            // A new listener is installed on each bind so the captured position matches the row
            // shown now; clicks write straight into checkedStates, which the delete button reads.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((CheckBox) view).isChecked()) {
                        checkedStates.set(position, true);
                    } else {
                        checkedStates.set(position, false);
                    }
                }
            });

            Ziliaoku article = items.get(position);
            String title = article.getArticleTitle();
            head.setText(article.getArticleTitle());

            return convertView;
        }

    }

    /**
     * Downloads the list and swaps it into articles; a null reply or a zero count empties the list
     * and shows the empty-state layout.
     */
    class LoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String content = InformationActivity.fetchText(params[0]);
            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            // The fragment may be detached by the time the reply arrives; without an activity, the
            // intents and broadcasts below could not be built or sent.
            if (getActivity() == null) return;
            if (result != null) {
                // The reply is parsed once per field; totalCount decides between the filled and
                // empty branches, and a missing key reads as 0.
                int totalCount = JSON.parseObject(result).getIntValue("totalCount");
                String Msg = JSON.parseObject(result).getString("Msg");
                if (totalCount > 0) {
                    String data = JSON.parseObject(result).getString("data");

                    // Replacing rather than appending keeps repeated loads from duplicating rows.
                    articles.clear();
                    articles.addAll(parseArticles(data));
                    // The adapter is attached here, so the list has no adapter until the first
                    // non-empty load.
                    listView.setAdapter(articleAdapter);
                    listView.setDividerHeight(0);
                    articleAdapter.notifyDataSetChanged();

                    // One false per article, so every reload drops all selections and
                    // checkedStates again has one entry per row.
                    checkedStates.clear();
                    for (int i = 0; i < articles.size(); i++) {
                        checkedStates.add(false);
                    }

                    // A click opens the detail screen with the article's ArticleID, not the
                    // position-based value from getItemId.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(getActivity(), JishubiaozhunActivity.class);
                            intent.putExtra("id", articles.get(position).getArticleID());
                            startActivity(intent);
                            System.out.println(articles.get(position).getArticleID());
                        }
                    });

                    emptyLayout.setVisibility(View.GONE);
                } else {
                    // Only this exact server message sends the broadcast announcing the category
                    // is empty; other messages just show the empty layout.
                    if (Msg.equals("暂无数据")) {
                        Intent intent = new Intent(NewFavoritesActivity.clearJsStandardAction);
                        getActivity().sendBroadcast(intent);
                    }
                    // checkedStates is left as it is; an empty list calls no getView, and the
                    // delete button skips its loop when articles is empty, so the stale entries
                    // are not read.
                    articles.clear();
                    articleAdapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // A null reply from fetchText is handled the same as an empty list.
                articles.clear();
                articleAdapter.notifyDataSetChanged();
                emptyLayout.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the delete request and judges the reply by a plain text search rather than by parsing
     * JSON.
     */
    class DeleteTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String content = InformationActivity.fetchText(params[0]);
            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            if (getActivity() == null) return;
            // A null reply is ignored, with no toast.
            if (result != null) {
                System.out.println(result);
                // Example: a reply containing "status":"success" anywhere gives a non-negative
                // index; any other reply, including valid JSON with a different status, shows the
                // failure toast.
                int ret = result.indexOf("status\":\"success");
                // Reloading rebuilds both articles and checkedStates, which removes the deleted
                // rows and clears all selections.
                if (ret != -1) {
                    // Reload the list after a successful delete
                    new LoadTask()
                            .execute(new String[]{"https://www.materials.example/App/MaterialList?compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&category=12&pageSize=20000&pageIndex=" + pageIndex});
                } else {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the clear-all request and, on the expected success message, resets the screen locally
     * instead of reloading.
     */
    class ClearTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String content = InformationActivity.fetchText(params[0]);
            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                System.out.println(result);
                String msg = JSON.parseObject(result).getString("Msg");
                // Any other message, or a null reply, leaves the list and edit mode untouched.
                if (msg.equals("删除成功")) {
                    bottomLayout.setVisibility(View.GONE);
                    FavoritesActivity.editButton.setText("编辑");
                    editMode = false;
                    // Both parallel lists are emptied together so they keep the same length.
                    articles.clear();
                    checkedStates.clear();
                    articleAdapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Parses the text into a JSONArray, writes it back to JSON text and parses that into Ziliaoku
     * beans, so the input must be a JSON array.
     */
    public static List<Ziliaoku> parseArticles(String jsonText) {
        JSONArray jsonArray = JSON.parseArray(jsonText);
        String json = jsonArray.toJSONString();
        return JSON.parseArray(json, Ziliaoku.class);
    }
}
