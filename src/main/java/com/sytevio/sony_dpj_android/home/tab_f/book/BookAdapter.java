/*
 * Adapts a list of books to a sticky-header list. Each row shows the book name and a point icon,
 * and the header id comes from the book's type. Tapping the icon runs showDialog, which records
 * the row in the shared position field, picks the download dialog or the local-copy dialog, and
 * starts loading a share thumbnail into thumb. The dialog callbacks then read position, existFlag,
 * file and thumb to download, delete, share through WeChat or QQ, or toggle the favorite. A
 * download first posts a "downloadbook" request. Only on code 200 does it fetch the PDF into a
 * per-user folder and save the book in the per-user table "Table_Book" plus the stored name.
 */
package com.sytevio.sony_dpj_android.home.tab_f.book;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.custom_view.SearchTextView;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.dialog.MyAlertDialog;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.ShareDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.http_utils.CollectUtil;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.qqapi.ShareUitl;
import com.sytevio.sony_dpj_android.utils.DialogLayoutUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.FileUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <手册适配器>
 */
@SuppressWarnings("All")
public class BookAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * WeChat API handle from the SDK factory; the share callbacks check on it whether the app is
     * installed and supported before sending.
     */
    private IWXAPI api;
    private Context context;
    private String url;
    private String fileName;
    /**
     * 0 when showDialog found no local PDF for a search-type row, 1 when it found one; the
     * download dialog's down button reads it to choose between downloading and deleting.
     */
    private int existFlag;
    /**
     * Row chosen last in showDialog; every dialog callback, share and collect action reads the
     * book at this index, so it must be set before any dialog is shown.
     */
    private int position;
    /**
     * Local PDF path built in showDialog for a search-type row, deleted by the down button when
     * existFlag is 1.
     */
    private File file;
    private MyDataBase db;
    private BookInfo bookInfo;
    /**
     * Maps a header's type text to the row position it was last drawn for; getHeaderView fills it
     * and getPositionByChar reads it.
     */
    private final Map<String, Integer> map;
    private List<BookInfo> list;
    /**
     * Search term passed to SearchTextView for search-type rows.
     */
    private String key = "";

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private DownBookDialog downBookDialog;
    private final WarnDialog warnDialog;
    private final LocalBookDialog localBookDialog;
    private final MyProgressDialog myProgressDialog;
    private final MyAlertDialog myAlertDialog;

    /**
     * The context is later cast to Activity for QQ sharing, so it must be an Activity.
     */
    public BookAdapter(Context context, List<BookInfo> list) {
        this.context = context;
        this.list = list;
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");

        MyApplication myApplication = (MyApplication) context.getApplicationContext();
        db = myApplication.db;
        // Makes sure the current user's book table exists before any row needs it; the table name
        // changes with the stored user name.
        db.createTable("Table_Book" + SPUtil.getString(StringConfig.name), "book_id", "book_url", "book_name", "share_image_url", "is_favorites", "book_detail");
        map = new HashMap<>();
        downBookDialog = new DownBookDialog(context);
        DialogLayoutUtil.makeDialogBottom(downBookDialog);
        localBookDialog = new LocalBookDialog(context);
        DialogLayoutUtil.makeDialogBottom(localBookDialog);
        // The share dialog has to exist before initDialogListener runs on the next lines, because
        // that method registers a listener on it.
        shareDialog = new ShareDialog(context);
        DialogLayoutUtil.makeDialogBottom(shareDialog);
        initDialogListener();
        warnDialog = DialogUtil.createWarnDialog(context);
        myProgressDialog = DialogUtil.createMyProgressDialog(context);
        myAlertDialog = DialogUtil.createAlertDialog(context);
        httpUtils = new HttpUtils();
        loadingDialog = new LoadingDialog(context);
        // Android only accepts window features before a dialog's content is set, so the title bar
        // is dropped here, before the dialog is ever shown.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Controls whether getView shows the point icon that opens the action dialogs.
     */
    private boolean isShowPoint = true;

    public void setShowPoint(boolean isShowPoint) {
        this.isShowPoint = isShowPoint;
    }

    /**
     * Wires the three bottom dialogs to this adapter's actions; every callback works on the row in
     * position.
     */
    private void initDialogListener() {
        localBookDialog.setLocalBookBtnClickListener(new LocalBookDialog.LocalBookBtnClickListener() {
            @Override
            public void delete() {
                // Deletes the file at the row's local path and lets FragmentBook2 update the list
                // with the result, when an instance of it exists.
                File file = new File(list.get(position).getLocalPath());
                boolean deleted = file.delete();
                if (null != FragmentBook2.instance) {
                    FragmentBook2.instance.deleteBook(deleted, position);
                }

            }

            @Override
            public void share() {
                toshare();
            }

            @Override
            public void collect() {
                doCollect();
            }

        });
        downBookDialog.setDownBookBtnClickListener(new DownBookDialog.DownBookBtnClickListener() {
            @Override
            public void down() {
                // existFlag 0 starts the server-checked download; 1 deletes the existing PDF. Any
                // other value does nothing.
                if (existFlag == 0) {
                    downBook();
                } else if (existFlag == 1) {
                    boolean deleted = file.delete();
                    if (deleted) {
                        try {
                            // The table row is matched by book name, so every row sharing that
                            // name is removed; a missing table is only logged.
                            int deleteCount = db.deleteBookInfoByName("Table_Book" + SPUtil.getString(StringConfig.name), "book_id", "book_url", "book_name", "share_image_url", "is_favorites", list.get(position).getBook_name());
                            LogUtil.d("===FragBook===", "====>删除条数:" + deleteCount);
                        } catch (Exception e) {
                            LogUtil.d("===FragBook===", "====>删除文件时 数据表未找到");
                        }
                        warnDialog.show("文件已删除");
                    } else {
                        warnDialog.show("文件删除失败");
                    }
                }
            }

            @Override
            public void share() {
                toshare();
            }

            @Override
            public void collect() {
                doCollect();
            }


        });
        shareDialog.setOnShareBtnClickListener(new ShareDialog.OnShareBtnClickListener() {
            @Override
            public void wxFriends() {
                // Both checks must pass before sending; otherwise the user only sees the no-WeChat
                // warning.
                if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
                    shareWay(SendMessageToWX.Req.WXSceneSession);
                } else {
                    warnDialog.show(StringConfig.noWeixin);
                }
            }

            @Override
            public void wxCircle() {
                if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
                    shareWay(SendMessageToWX.Req.WXSceneTimeline);
                } else {
                    warnDialog.show(StringConfig.noWeixin);
                }
            }

            @Override
            public void qq() {
                // BookAdapter.this.position is the adapter field, the row last chosen in
                // showDialog.
                String share_url = list.get(BookAdapter.this.position).getBook_url();
                String share_title = list.get(BookAdapter.this.position).getBook_name();
                String share_description = list.get(BookAdapter.this.position).getBook_detail();
                String share_image_url = list.get(BookAdapter.this.position).getShare_image_url();
                // Casting context to Activity here throws if the adapter was built with a
                // non-Activity context.
                ShareUitl shareUitl = new ShareUitl(context, (Activity) context);
                shareUitl.shareToQQ(share_title, share_url, share_description, share_image_url);
            }

            @Override
            public void qzone() {
                String share_url = list.get(BookAdapter.this.position).getBook_url();
                String share_title = list.get(BookAdapter.this.position).getBook_name();
                String share_description = list.get(BookAdapter.this.position).getBook_detail();
                String share_image_url = list.get(BookAdapter.this.position).getShare_image_url();
                ShareUitl shareUitl = new ShareUitl(context, (Activity) context);
                shareUitl.shareToQZone(share_title, share_url, share_description, share_image_url);
            }

            @Override
            public void sina() {

            }
        });


    }

    /**
     * Builds a WeChat web-page message from the chosen book and sends it to the scene passed in,
     * either chat session or timeline.
     */
    private void shareWay(int shareWay) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = list.get(position).getBook_url();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = list.get(position).getBook_name();
        msg.description = list.get(position).getBook_detail();
        // If the thumbnail task has not finished, or returned null, the launcher icon is used
        // instead.
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }
        // The conversion below receives this mutable copy with its recycle flag true, so thumb
        // itself stays usable for a second share.
        mBitmap = thumb.copy(Bitmap.Config.ARGB_8888, true);
        msg.thumbData = Util.bmpToByteArray(mBitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = shareWay;
        api.sendReq(req);
    }

    /**
     * Makes a transaction tag from the type plus the current milliseconds, so "webpage" becomes
     * "webpage" followed by the time digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Closes whichever action dialog is open before opening the share dialog, so only one bottom
     * dialog is on screen.
     */
    private void toshare() {
        if (localBookDialog.isShowing()) {
            localBookDialog.cancel();
        }
        if (downBookDialog.isShowing()) {
            downBookDialog.cancel();
        }
        shareDialog.show();
    }

    /**
     * Toggles the favorite for the chosen book: 0 adds it, 1 removes it, and any other value does
     * nothing. On success the list entry, the open dialog and the stored row by book name are all
     * updated, so a later showDialog for a local book reads the new flag.
     */
    private void doCollect() {
        if (list.get(position).getIs_favorites() == 0) {
            CollectUtil.addCollect(list.get(position).getBook_id(), "5", context, myProgressDialog, warnDialog, new CollectUtil.CollectListener() {
                @Override
                public void collect(boolean isSucceed) {
                    if (isSucceed) {
                        list.get(position).setIs_favorites(1);
                        if (downBookDialog.isShowing()) {
                            downBookDialog.cancel();
                        }
                        if (localBookDialog.isShowing()) {
                            localBookDialog.cancel();
                        }
                        db.updateData(list.get(position).getBook_name(), "1");
                    }
                }
            });
        } else if (1 == list.get(position).getIs_favorites()) {
            CollectUtil.deleteCollect(myAlertDialog, list.get(position).getBook_id(), "5", context, myProgressDialog, warnDialog, null, new CollectUtil.CollectListener() {
                @Override
                public void collect(boolean isSucceed) {
                    if (isSucceed) {
                        list.get(position).setIs_favorites(0);
                        if (downBookDialog.isShowing()) {
                            downBookDialog.cancel();
                        }
                        if (localBookDialog.isShowing()) {
                            localBookDialog.cancel();
                        }
                        db.updateData(list.get(position).getBook_name(), "0");
                    }
                }
            });
        }
    }


    /**
     * An empty book_id sends no request. The server's answer decides whether the file is fetched.
     */
    private void downBook() {
        if (list.get(position).getBook_id().length() > 0) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("book_id", list.get(position).getBook_id());
            JwHttpUtil.post(context, null, "downloadbook", true,
                    map, new JwHttpUtil.JwHttpCallBack() {
                        @Override
                        public void stringCallBack(String string) {
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                // A missing code reads as -1, so it falls to the warning branch
                                // with the server's message.
                                int code = jsonObject.optInt("code", -1);
                                if (200 == code) {
                                    downLoadBook();
                                } else {
                                    warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
                                }
                            } catch (JSONException e) {
                                // Unparsable replies are only printed; the user sees nothing.
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void netError() {
                            warnDialog.show(StringConfig.netError);
                        }

                    });
        }
    }

    /**
     * Fetches the chosen book's PDF to a per-user folder after the server has allowed it. Without
     * external storage it only logs.
     */
    private void downLoadBook() {
        if (FileUtil.hasSDCard()) {
            loadingDialog.show();
            // Backslashes in the stored URL become forward slashes before the request.
            url = list.get(position).getBook_url().replace("\\", "/");
            // Slashes in the name become "$", so for example "A/B" is saved as "A$B.pdf" in one
            // folder instead of a subfolder; getView turns "$" back into "/" for non-search rows.
            fileName = StringConfig.downLoadBook + "/" + SPUtil.getString(StringConfig.name) + "/" + list.get(position).getBook_name().replace("/", "$") + ".pdf";
            // An existing file is not downloaded again; the loading dialog opened above is closed
            // at once.
            if (FileUtil.isFileExist(fileName)) {
                loadingDialog.cancel();
                warnDialog.show(StringConfig.alreadyExist);
            } else {
                // The book is taken now, as the list may show another tab when the download ends.
                final BookInfo bookInfo = list.get(position);
                // xUtils resumes a partial file and keeps the name given here (no rename from the
                // response), since the existence checks and delete look for fileName.
                httpUtils.download(url, fileName, true, false, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // Without a FragmentBook2 instance the file stays on disk, but no message
                        // is shown and no table row is saved.
                        if (null != FragmentBook2.instance) {
                            warnDialog.show(StringConfig.downloadComplete);
                            FragmentBook2.instance.downLoad(position);
                            // The table is created again in case it was not there, so the insert
                            // below has a target.
                            db.createTable("Table_Book" + SPUtil.getString(StringConfig.name), "book_id", "book_url", "book_name", "share_image_url", "is_favorites", "book_detail");
                            long l = db.saveBookInfo("Table_Book" + SPUtil.getString(StringConfig.name), "book_id", "book_url", "book_name", "share_image_url", "is_favorites", "book_detail",
                                    bookInfo.getBook_id(), bookInfo.getBook_url(), bookInfo.getBook_name(), bookInfo.getShare_image_url(), bookInfo.getIs_favorites() + "", bookInfo.getBook_detail());
                            LogUtil.d("===插入手册===", "====>数量:" + l);
                        }
                        loadingDialog.cancel();
                        // Resets the progress display so the next download starts from zero.
                        loadingDialog.setProgress(100L, 0L);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Forwards each byte count to the loading dialog as total and current.
                        loadingDialog.setProgress(total, current);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loadingDialog.cancel();
                        // The failure text from xUtils is shown to the user as is.
                        warnDialog.show(s);
                        LogUtil.d("===手册下载===", "===下载失败" + s);
                    }
                });
            }

        } else {
            LogUtil.d("===手册下载===", "===没有SD卡===");
        }
    }

    private final HttpUtils httpUtils;
    private final LoadingDialog loadingDialog;

    /**
     * Loads a 100x100 thumbnail synchronously off the main thread; onPostExecute stores it in
     * thumb when it is for the row chosen last.
     */
    class DownPic extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            ImageSize imageSize = new ImageSize(100, 100);
            return ImageLoader.getInstance().loadImageSync(params[0], imageSize);

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Tasks started by earlier taps are ignored, so a slow old image cannot replace the
            // thumbnail of the row chosen last.
            if (this == downPic) {
                thumb = bitmap;
            }
        }
    }


    @Override
    public int getCount() {
        // One list row per book; headers come from getHeaderId.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids are not stable when the list changes.
        return position;
    }


    static class SearchViewHolder {
        private SearchTextView tvName;
        private ImageView ivPoint;

    }

    /**
     * Reuses the row's holder when a view is recycled. The click listener is set again on each
     * bind so it opens the dialog for this row's position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_book_info, parent, false);
            holder = new SearchViewHolder();
            holder.tvName = (SearchTextView) convertView.findViewById(R.id.itemBookInfoSearTextView);
            holder.ivPoint = (ImageView) convertView.findViewById(R.id.itemBookInfoIvPoint);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }
        // Type 0 rows come from a search and get the search key so SearchTextView can mark the
        // match.
        if (list.get(position).getType() == 0) {
            //搜索类型
            holder.tvName.setKey(key);
            holder.tvName.setMyText(list.get(position).getBook_name());
        } else {
            // Other rows show stored names, whose "$" stood in for "/" in the file name.
            holder.tvName.setText(list.get(position).getBook_name().replace("$", "/"));
        }
        if (isShowPoint) {
            holder.ivPoint.setVisibility(View.VISIBLE);
        } else {
            holder.ivPoint.setVisibility(View.GONE);
        }
        holder.ivPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(position);
            }
        });
        return convertView;
    }

    private ShareDialog shareDialog;

    /**
     * Records the row and opens the matching dialog. Type 0 checks for a PDF at the same path
     * downLoadBook writes to. Type 1 refills the row's id, URL, image, favorite flag and details
     * from the user's table by book name. Any other type opens no dialog, but the thumbnail load
     * still starts.
     */
    private void showDialog(int position) {
        this.position = position;
        if (list.get(position).getType() == 0) {
            file = new File(StringConfig.downLoadBook + "/" + SPUtil.getString(StringConfig.name) + "/" + list.get(position).getBook_name().replace("/", "$") + ".pdf");
            if (file.exists()) {
                existFlag = 1;
                downBookDialog.show(list.get(position).getIs_favorites(), 1);
            } else {
                existFlag = 0;
                downBookDialog.show(list.get(position).getIs_favorites(), 0);
            }
        } else if (list.get(position).getType() == 1) {
            bookInfo = db.getBookInfoByName("Table_Book" + SPUtil.getString(StringConfig.name), "book_id", "book_url", "book_name", "share_image_url", "is_favorites", "book_detail", list.get(position).getBook_name());
            LogUtil.d("===BookAda===", "====>从数据库取得手册信息:" + bookInfo.getBook_id() + ", " + bookInfo.getBook_url() + ", " + bookInfo.getBook_name());
            list.get(position).setBook_id(bookInfo.getBook_id());
            list.get(position).setBook_url(bookInfo.getBook_url());
            list.get(position).setShare_image_url(bookInfo.getShare_image_url());
            list.get(position).setIs_favorites(bookInfo.getIs_favorites());
            list.get(position).setBook_detail(bookInfo.getBook_detail());
            localBookDialog.show(list.get(position).getIs_favorites());
        }
        // Cleared first, so a share made before the new image arrives uses the launcher icon
        // rather than the previous book's picture.
        thumb = null;
        downPic = new DownPic();
        downPic.execute(list.get(position).getShare_image_url());
    }

    /**
     * Mutable copy of thumb handed to the WeChat message; it is replaced on each share.
     */
    private Bitmap mBitmap;
    private Bitmap thumb;
    private DownPic downPic;

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder headerViewHolder = null;
        if (convertView == null) {
            headerViewHolder = new HeaderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_book_info_header, null);
            headerViewHolder.tvHeader = (TextView) convertView.findViewById(R.id.itemBookInfoHeaderTextView);
            headerViewHolder.tvHeader.setTypeface(MyApplication.TEXT_TYPE);
            convertView.setTag(headerViewHolder);
        } else {
            headerViewHolder = (HeaderViewHolder) convertView.getTag();
        }
        // Each render records or overwrites the position for this header's text, which
        // getPositionByChar looks up.
        map.put(list.get(position).getTypeText(), position);
        headerViewHolder.tvHeader.setText(list.get(position).getTypeText());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The type is the header id, so adjacent rows with equal type share one header.
        return list.get(position).getType();
    }

    static class HeaderViewHolder {
        TextView tvHeader;
    }

    /**
     * Returns the row recorded for the given header text, or 0 when it is unknown or no header has
     * been drawn yet.
     */
    public int getPositionByChar(String selectedChar) {
        int result = 0;
        if (!map.isEmpty() && map.get(selectedChar) != null) {
            result = map.get(selectedChar);
        }
        return result;
    }
}
