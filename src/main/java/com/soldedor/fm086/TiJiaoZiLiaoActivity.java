/*
 * Collects a translation order from the user and posts it to the server: the photos to translate,
 * a direction (Chinese to English or English to Chinese), a hoped-for finish date and a memo.
 * Photo paths live in the shared list BaseApplication.stringList, so picks survive across the
 * picker activity. onActivityResult appends to that list, and the grid adapter is rebuilt from it
 * after every change. onClick checks the input before submitOrder runs. Cancel, Back and a
 * successful order all clear the shared list before leaving.
 */
package com.soldedor.fm086;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.selecepic.ImageCallback;
import com.soldedor.fm086.selecepic.LocalImageLoader;
import com.soldedor.fm086.widgets.MyGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 完善资料－提交资料
 */

public class TiJiaoZiLiaoActivity extends BaseActivity implements View.OnClickListener{

    private TextView cancelView,languageLabel,dateView,agreementView;
    private MyGridView photoGrid;
    private Spinner languageSpinner;
    private EditText remarkInput;
    private CheckBox agreeBox;
    private ImageView submitButton;

    private LanguageAdapter languageAdapter;
    /**
     * Index 0 holds "汉译英" and index 1 holds "英译汉"; submitOrder maps the spinner position to the
     * server code from this order.
     */
    private List<String> languageOptions = new ArrayList<>();
    private String languageCode;
    /**
     * Suffix for saved photo names; onResume raises it, so each return from the picker gets a new
     * number.
     */
    int photoCounter = 1;

    /**
     * Holds the chosen finish date; dateListener updates it and it seeds the date picker's initial
     * values.
     */
    private Calendar calendar;
    private DatePickerDialog.OnDateSetListener dateListener;
    private File imageFile;


    /**
     * Shows a modal progress dialog and sends a multipart POST, dismissing the dialog in both
     * callbacks; on status "success" it shows a confirmation dialog, and any other status shows
     * the same toast as a network failure.
     */
    private void submitOrder()
    {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("提交中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("hopefinishdate", dateView.getText().toString());
        params.addBodyParameter("memo", remarkInput.getText().toString());
        // Position 0 sends "1" and any other position sends "2".
        languageCode = languageSpinner.getSelectedItemPosition() == 0 ? "1" : "2";
        params.addBodyParameter("language", languageCode);
        if(BaseApplication.stringList.size()>0)
        {
            // Each picked photo goes as a file part named by its list index, for example three
            // photos become image0, image1 and image2.
            for(int i=0;i<BaseApplication.stringList.size();i++)
            {

                imageFile = new File(BaseApplication.stringList.get(i));
                params.addBodyParameter("image"+i, imageFile);
            }
        }
        // Company id and rcode come from the logged-in state kept in BaseApplication.
        params.addBodyParameter("compid", BaseApplication.userId+"");
        params.addBodyParameter("rcode", BaseApplication.userRcode);

        new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.server.example/App/createorder",params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
              Toast.makeText(TiJiaoZiLiaoActivity.this,"无法连接服务器，请重试...",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                System.out.println("@@@@@@@@@@@@请求成功"+stringResponseInfo.result);
                System.out.println("@@@@@@@@@@@@"+languageCode);
                JSONObject jsonObject = JSON.parseObject(stringResponseInfo.result);

                // The response must be JSON with a "status" field; only the exact string "success"
                // counts as an accepted order.
                if(jsonObject.getString("status").equals("success"))
                {
                    View view = LayoutInflater.from(TiJiaoZiLiaoActivity.this).inflate(R.layout.tijiao_success,null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(TiJiaoZiLiaoActivity.this);
                    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //清空图片
                            BaseApplication.stringList.clear();
                            // Runs only when the user confirms the success dialog, so the shared
                            // list is cleared and this screen closes only after the order is
                            // accepted.
                            startActivity(new Intent(TiJiaoZiLiaoActivity.this,FanyidingdanActivity.class));
                            finish();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setView(view, 0, 0, 0, 0);
                    dialog.show();
                }
                else
                {
                    Toast.makeText(TiJiaoZiLiaoActivity.this,"无法连接服务器，请重试...",Toast.LENGTH_LONG).show();
                }
            }
        });




    }


    /**
     * Writes the calendar's date as yyyy-MM-dd, and onClick's non-empty check on this text is the
     * only date validation.
     */
    private void refreshDateView() {
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateView.setText(simpleFormat.format(calendar.getTime()));
    }


    // 以JPEG格式保存图片，文件名为路径加名称
    public File saveBitmap(String path, Bitmap bitmap, String name) throws IOException {
        // Makes the directory only when the path does not exist yet, and does not create missing
        // parent directories.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }

        // The name is joined to the path with no separator, for example "/x/a.jpg" plus "image2"
        // gives "/x/a.jpgimage2".
        File savedFile = new File(path + name);
        BufferedOutputStream stream = new BufferedOutputStream(
                new FileOutputStream(savedFile));
        // JPEG at quality 80; the stream is flushed and closed only when compress does not throw.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        stream.flush();
        stream.close();
        return savedFile;
    }
    /**
     * Decodes the image at a reduced size so its long side is near 480 (landscape) or 800
     * (portrait) pixels, and returns null when the file cannot be decoded.
     */
    private Bitmap decodeSampledBitmap(String imgPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode reads only the dimensions into opts and loads no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opts);
        opts.inJustDecodeBounds = false;
        int width = opts.outWidth;
        int height = opts.outHeight;
        float maxWidth = 480.f;
        float maxHeight = 800.f;
        int sampleSize = 1;
        // The long side picks the limit: 1920x1080 gives 1920/480 = 4, and 1080x1920 gives
        // 1920/800 = 2.4, truncated to 2. A square image or one under its limit keeps 1.
        if (width > height && width > maxWidth) {
            sampleSize = (int) (width / maxWidth);
        } else if (width < height && height > maxHeight) {
            sampleSize = (int) (opts.outHeight / maxHeight);
        }
        // Keeps a sample size of at least 1.
        if (sampleSize <= 0) sampleSize = 1;
        opts.inSampleSize = sampleSize;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        return BitmapFactory.decodeFile(imgPath, opts);
    }

    /**
     * Must run after setContentView and before initData, which uses these views.
     */
    protected void bindViews() {

        cancelView = (TextView) findViewById(R.id.tv_quxiao);
        photoGrid = (MyGridView) findViewById(R.id.gv_tijiao);
        languageSpinner = (Spinner) findViewById(R.id.sp_list);
        dateView = (TextView) findViewById(R.id.tv_rili);
        remarkInput = (EditText) findViewById(R.id.et_beizhu);
        agreeBox = (CheckBox) findViewById(R.id.ck_tijiao);
        submitButton = (ImageView) findViewById(R.id.img_tijiao);
        agreementView = (TextView) findViewById(R.id.tv_xieyi);

    }

    @Override
    protected void initData() {

        // Fixed order, which submitOrder's position-to-code mapping relies on.
        languageOptions.add(0,"汉译英");
        languageOptions.add(1,"英译汉");
        System.out.println("@@@@@@@@@@@@@@@@+"+BaseApplication.stringList.size());
        for(String str :BaseApplication.stringList)
        {
            System.out.println("@@@@@@@@@@@@@@@@+"+str);
        }

        // Adapter shows the shared list as it stands, including photos picked before this screen
        // opened.
        photoGrid.setAdapter(new PhotoAdapter(BaseApplication.stringList));
        languageAdapter = new LanguageAdapter(languageOptions);
        languageSpinner.setAdapter(languageAdapter);
        cancelView.setOnClickListener(this);
        dateView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        agreeBox.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Starts at today's date, but dateView stays empty until the user picks a date.
        calendar =  Calendar.getInstance();
        // monthOfYear is zero-based, as Calendar.MONTH expects, so it is stored unchanged.
        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                refreshDateView();
            }
        };
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ti_jiao_zi_liao);
        bindViews();
        initData();
    }

    /**
     * Handles photos coming back from SelectPicActivity, started with request code 3 by the grid's
     * add tile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode@@@@@@@@@@@@@@@@+"+requestCode);
        System.out.println("resultCode@@@@@@@@@@@@@@@@+"+resultCode);

        // Cancelled picks or other request codes are ignored; a successful result must carry the
        // "photo_path" extra.
        if (requestCode == 3&&resultCode==RESULT_OK) {
            String photoPath = data.getStringExtra("photo_path");
            Bitmap bitmap = decodeSampledBitmap(photoPath);
            if (bitmap == null) return;
            try {

                // Android calls onActivityResult before onResume, so the first pick after opening
                // the screen gets "image2".
                String photoName = "image"+photoCounter;
               File imageFile = saveBitmap(photoPath, bitmap, photoName);
                // The saved copy, not the original pick, is what submitOrder uploads.
                BaseApplication.stringList.add(imageFile.toString());
                System.out.println("@@@@@@@@@@@@@@@@+"+BaseApplication.stringList.size());
                System.out.println("imageFile.toString()@@@@@@@@@@@@@@@@+"+imageFile.toString());
                // A new adapter is built so its bitmap cache is sized to the grown list.
                photoGrid.setAdapter(new PhotoAdapter(BaseApplication.stringList));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles cancel, the date field, the agreement link, the agreement checkbox (no action) and
     * submit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_quxiao:
                // Cancel drops all picked photos and returns home with "fanhui" set to true.
                BaseApplication.stringList.clear();
                Intent  intent = new Intent(TiJiaoZiLiaoActivity.this,HomeActivity.class).putExtra("fanhui",true);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_rili:
                // Opens at the currently held date, so a second open starts at the last chosen
                // day.
                DatePickerDialog datePicker = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)) { };
                datePicker.show();

                break;
            case R.id.tv_xieyi:
                startActivity(new Intent(TiJiaoZiLiaoActivity.this,UserAgreementActivity.class));
                break;
            case R.id.img_tijiao:
                String str = "";
                // Checks run in a fixed order, photos first, then the agreement box, then the
                // date, and only the first failed check shows its message.
                if(BaseApplication.stringList.size()>0)
                {
                    if(agreeBox.isChecked())
                    {
                        if(!dateView.getText().toString().trim().equals(""))
                        {
                            submitOrder();
                        }
                        else
                        {
                            str = "希望完成时间不能为空！";
                            Toast.makeText(TiJiaoZiLiaoActivity.this,str,Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        str = "需要您同意服务条款才能提交";
                        Toast.makeText(TiJiaoZiLiaoActivity.this,str,Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    str = "需要您上传图片才能提交";
                    Toast.makeText(TiJiaoZiLiaoActivity.this,str,Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    /**
     * Shows one tile per photo path plus a trailing add tile, and caches each decoded bitmap by
     * position.
     */
    class PhotoAdapter extends BaseAdapter
    {
        private List<String> photoPaths;
        Bitmap bitmaps[];
        LocalImageLoader loader;
        public PhotoAdapter(List<String> photoPaths) {
            this.photoPaths = photoPaths;
            // Sized once from the list length, which is why callers rebuild the adapter whenever
            // the list changes.
            bitmaps = new Bitmap[photoPaths.size()];
            loader = new LocalImageLoader(TiJiaoZiLiaoActivity.this);
        }

        @Override
        public int getCount() {
            // The extra item is the add tile at index photoPaths.size().
            return photoPaths == null ? 0: photoPaths.size()+1;
        }

        @Override
        public Object getItem(int position) {
            return photoPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            GridViewHolder holder;
            if (convertView == null)
            {
                holder=new GridViewHolder();
                convertView= LayoutInflater.from(TiJiaoZiLiaoActivity.this).inflate(R.layout.adapter_gv_tijiao,parent,false);
                holder.imageView=(ImageView) convertView.findViewById(R.id.img_adapter_tijiao);
                holder.deleteView = (ImageView)convertView.findViewById(R.id.img_adapter_tijiao_quxiao);
                convertView.setTag(holder);
            }
            else
            {
                holder=(GridViewHolder) convertView.getTag();
            }
            // The add tile hides its delete button and opens the picker.
            if(position==photoPaths.size())//最后一张加号图片
            {
                holder.deleteView.setVisibility(View.GONE);//删除按钮
                holder.imageView.setImageResource(R.drawable.tianjia);
                //选择图片
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the static pickingAvatar flag before the picker starts.
                        BasicInfoPersonActivity.pickingAvatar = false;
                        Intent intent = new Intent(TiJiaoZiLiaoActivity.this,SelectPicActivity.class);
                        // Request code 3 is the one onActivityResult accepts.
                        startActivityForResult(intent,3);

                    }
                });
            }
            else
            {
                holder.deleteView.setVisibility(View.VISIBLE);

                // The first display loads the file through LocalImageLoader and stores the result;
                // later displays reuse the stored bitmap.
                if(bitmaps[position] == null)
                    loader.loadImage(holder.imageView, new ImageCallback() {
                        @Override
                        public void onImageLoaded(ImageView view, Bitmap bitmap) {
                            bitmaps[position] = bitmap;

                            view.setImageBitmap(bitmap);
                        }
                    }, photoPaths.get(position));
                else
                    holder.imageView.setImageBitmap(bitmaps[position]);

            }
            // Set on every tile, including the add tile, where the button is hidden.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // photoPaths is the same list as BaseApplication.stringList, so this removes
                    // the photo from the upload set too.
                    photoPaths.remove(position);

                    // Rebuilding the adapter resets the cache so positions match the shortened
                    // list.
                    photoGrid.setAdapter(new PhotoAdapter(BaseApplication.stringList));
                }
            });

            return convertView;
        }
    }
    class GridViewHolder
    {
        private ImageView imageView,deleteView;
    }

    /**
     * Spinner adapter for the fixed direction labels.
     */
    class LanguageAdapter extends BaseAdapter
    {

        private List<String> labels;

        public LanguageAdapter(List<String> labels) {
            this.labels = labels;
        }

        @Override
        public int getCount() {
            return labels==null?0:labels.size();
        }

        @Override
        public Object getItem(int position) {
            return labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new view is inflated on each call, and the last label built is kept in
            // languageLabel.
            convertView = LayoutInflater.from(TiJiaoZiLiaoActivity.this).inflate(R.layout.adapter_spinner,parent,false);
            languageLabel = (TextView)convertView.findViewById(R.id.tv_adapter_spinner);
            languageLabel.setText(labels.get(position));

            return  convertView;
        }
    }

    /**
     * Runs on first display and after each return from the picker or agreement screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        photoCounter++;
    }

    /**
     * Back works like cancel: it clears the photos and opens HomeActivity with "fanhui" true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        //清空图片
        BaseApplication.stringList.clear();
        Intent  intent = new Intent(TiJiaoZiLiaoActivity.this,HomeActivity.class).putExtra("fanhui",true);
        startActivity(intent);
        finish();
        // The key event is still passed to the superclass after finish().
        return super.onKeyDown(keyCode, event);
    }
}
