/*
 * Shows saved grid records newest first in a vertical list, where the user can preview, reopen,
 * share or delete one record, or clear them all. onCreate builds the shared items list and an
 * adapter over that list, wires the item callbacks, then calls refreshList. refreshList loads
 * records in the background, drops those whose image folder no longer exists and passes the result
 * to onLoaded, which toggles the empty view, may insert an ad placeholder and attaches a native
 * feed ad. Single delete, clear-all and onRestart all end in refreshList. selectedPosition, set by
 * the delete and share callbacks, tells onClick which record the share dialog refers to.
 */
package com.lordavia.longfigurecollage.ui.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.NativeAdCallbacks;
import com.lordavia.ad.base.NativeFeedAd;
import com.lordavia.core.channel.ChannelManager;
import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.database.GridDao;
import com.lordavia.longfigurecollage.model.GridRecord;
import com.lordavia.longfigurecollage.ui.adapter.NineCutListAdapter;
import com.lordavia.longfigurecollage.ui.dialogs.PicPreviewDialog;
import com.lordavia.longfigurecollage.ui.dialogs.ShareDialog;
import com.lordavia.longfigurecollage.ui.view.CustomDialog;
import com.lordavia.longfigurecollage.ui.view.GridSpacingDecoration;
import com.lordavia.longfigurecollage.util.DimenUtil;
import com.lordavia.longfigurecollage.util.FileUtils;
import com.lordavia.longfigurecollage.util.GridCache;
import com.lordavia.longfigurecollage.util.TaskUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GridListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GridListActivity";

    private RecyclerView recyclerView;
    private LinearLayout emptyMessage;
    private ImageView clearButton;

    private NineCutListAdapter adapter;

    /**
     * Pixel gap handed to GridSpacingDecoration in onCreate, together with gridSpan.
     */
    private int spacing = 20;
    private int gridSpan = 1; //span count

    private List<GridRecord> items;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Index into items, set by onDelete and onShare and read later by onClick once a share target
     * is chosen.
     */
    private int selectedPosition;
    /**
     * Kept as a field so onClick can dismiss it after a share button is tapped.
     */
    AlertDialog shareDialog;

    /**
     * Sends the record's grid id under "model_id" along with row and column, then finishes this
     * activity so it leaves the back stack; openOriginalForModel sends both ids and keeps this
     * screen.
     */
    private void openOriginalAt(int position) {
        GridRecord record = items.get(position);
        record.getPaths();

        Intent intent = new Intent(this, OriginalGridActivity.class);
        intent.putExtra("model_id", record.getGridId());
        intent.putExtra("intent_row", record.getRow());
        intent.putExtra("intent_clo", record.getColumn());
        startActivity(intent);
        finish();
    }

    private void showPicPreview(View view ,List<String> paths ,int position) {
        // The cast needs getPaths to return an ArrayList at runtime, otherwise a
        // ClassCastException is thrown; the preview opens at the tapped cell.
        PicPreviewDialog dialogFragment = PicPreviewDialog.newInstance((ArrayList<String>) paths, position);
        dialogFragment.show(getSupportFragmentManager(), "PicPreviewFragment");

    }
    /**
     * open original activity for the record and its model
     * @param record
     */
    private void openOriginalForModel(GridRecord record) {
        // Used when an empty cell is tapped; this activity stays underneath, so returning to it
        // goes through onRestart and reloads the list.
        Intent intent = new Intent(this ,OriginalGridActivity.class);
        intent.putExtra("_id" ,record.getGridId());
        intent.putExtra("model_id" ,record.getModelId());
        intent.putExtra("intent_row", record.getRow());
        intent.putExtra("intent_clo", record.getColumn());
        startActivity(intent);
    }

    /* 启动第三方程序分享图片 */
    public static void shareImage(Context context, String path,String packageName) {
        // setPackage limits the send to the named app, and the chooser wraps that intent; a
        // failure to start is only logged.
        File file = new File(path);
        Uri uri = null;
        //由于Android 7.0(API 24)开始直接使用本地绝对路径的Uri，或程序崩溃。所以用FileProvider进行uri转换
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //参数2必须和manifest/application中定义的provider->authorities保持一致
            uri = FileProvider.getUriForFile(context, "com.lordavia.ninecutgridsmaker.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app could not read the FileProvider content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "找不到该软件");
        }

    }
    //确认是否删除
    private void confirmDelete(final GridRecord record){
        CustomDialog dialog = new CustomDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(getString(R.string.delete));
        dialog.setMessage(getString(R.string.dialog_text_delete));
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the whole folder that holds the first image, then the database row, then
                // refreshes the cache and the list; the record must have at least one path.
                String parentDir = new File(record.getPaths().get(0)).getParent();
                deletePath(parentDir);
                GridDao.getInstance(GridListActivity.this).deleteById(record.getGridId());
                GridCache.getInstance().refresh(GridListActivity.this);
                refreshList();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }
    private void deleteMediaByPath(String filePath){
        // Deletes the MediaStore row whose DATA column equals this path so galleries stop listing
        // the removed image; a null or empty path does nothing.
        if(!TextUtils.isEmpty(filePath)){
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStore.Images.Media.DATA + "=?";
            getContentResolver().delete(uri, selection, new String[]{filePath});
        }
    }
    private void showShareDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        View v = LayoutInflater.from(this).inflate(R.layout.share_list_dialog, null);
        // All three targets go to this activity's onClick, which tells them apart by view id.
        v.findViewById(R.id.share_wechat).setOnClickListener(this);
        v.findViewById(R.id.share_weibo).setOnClickListener(this);
        v.findViewById(R.id.share_instagram).setOnClickListener(this);
        builder.setView(v);
        shareDialog = builder.create();
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();

    }

    /**
     * Runs off the UI thread, so it gives a new list; onPostExecute copies it into the shared items
     * list, which the adapter was built on. Reversing shows the newest records first, assuming
     * findAll returns them oldest first.
     */
    private List<GridRecord> loadItems() {
        List<GridRecord> list = GridDao.getInstance(this).findAll();
        Collections.reverse(list);
        return list;
    }



    /**
     * confirm delete all the records.
     */
    private void confirmClearAll() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(android.R.string.dialog_alert_title);
        dialog.setMessage(getString(R.string.msg_clear_all));
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The dialog cannot be cancelled, which blocks input while the background thread
                // deletes files; the dismiss and the list reload are posted back to the UI thread
                // because views may only be touched there.
                final ProgressDialog pd = createProgressDialog(getString(R.string.clearing));
                pd.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File dir = FileUtils.getExternalAppDir();
                        if (dir != null && dir.exists()) {
                            // deleteRecursive also removes the app folder itself, so
                            // nextFolderNumber returns 0 afterwards.
                            deleteRecursive(dir);
                        }
                        GridDao.getInstance(GridListActivity.this).deleteAll();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                refreshList();
                            }
                        });
                    }
                }).start();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();

    }

    @Override
    public ProgressDialog createProgressDialog(String message) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminateDrawable(ContextCompat.getDrawable(this, R.drawable.circle_progressbar));
        dialog.setCancelable(false);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * Depth first: children go before their directory, because File.delete fails on a non-empty
     * directory. A path that does not exist is left alone, and the results of delete are not
     * checked.
     */
    public void deleteRecursive(File deletedFile) {
        // For a file its media entry is removed, then the file itself.
        if (deletedFile.exists() && deletedFile.isFile()) {
            deleteMediaByPath(deletedFile.getPath());
            deletedFile.delete();
        } else if (deletedFile.exists() && deletedFile.isDirectory()) {
            File[] files = deletedFile.listFiles();
            if (files == null || files.length == 0) {
                deletedFile.delete();
                return;
            }
            for (File file : files) {
                deleteRecursive(file);
            }
            deletedFile.delete();
        }
    }

    public void deletePath(String filePath) {
        File deletedFile = new File(filePath);
        deleteRecursive(deletedFile);
    }

    public void refreshList() {
        // Glide's memory cache must be cleared on the main thread and its disk cache off it, hence
        // the split between here and doInBackground; this keeps thumbnails of rewritten files from
        // being stale.
        Glide.get(this).clearMemory();
        TaskUtils.executeTask(new AsyncTask<Object, Object, List<GridRecord>>() {

            protected List<GridRecord> doInBackground(Object... params) {
                Glide.get(GridListActivity.this).clearDiskCache();
                List<GridRecord> list = loadItems();
                List<GridRecord> deletedRecords = new ArrayList<GridRecord>();
                if (list != null && list.size() > 0) {
                    for (GridRecord gridRecord : list) {
                        List<String> paths = gridRecord.getPaths();
                        // The container is the text before the last slash, e.g.
                        // "/a/NineCut(3x3)2/0.jpg" gives "/a/NineCut(3x3)2". Only the returned
                        // list loses the record; the database row is left as it is. Records
                        // without paths or without a slash are kept.
                        if (paths != null && paths.size() > 0 && paths.get(0).contains("/")) {
                            String containerPath = paths.get(0).substring(0, paths.get(0).lastIndexOf("/"));
                            File file = new File(containerPath);
                            if (!file.exists()) {
                                deletedRecords.add(gridRecord);
                            }
                        }
                    }
                    if (deletedRecords.size() > 0) {
                        for (GridRecord r : deletedRecords) {
                            // Removal happens after the loop; removing during the for-each would
                            // throw ConcurrentModificationException.
                            list.remove(r);
                        }
                    }
                }
                return list;
            }

            protected void onPostExecute(List<GridRecord> records) {
                super.onPostExecute(records);
                // Runs on the UI thread, so the shared list is changed only here and never while
                // the background work runs.
                items.clear();
                items.addAll(records);
                onLoaded(items);
            }
        });

    }

    protected void onLoaded(List<GridRecord> result) {
        // check if show the empty message;
        if (items.isEmpty()) {
            emptyMessage.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
        } else {
            emptyMessage.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
        }

        AdManager adManager = AdManager.getInstance();
        // The placeholder goes in only when ads are enabled with a non-zero interval, and always
        // at index 0.
        if (adManager.isEnabled() && adManager.getInterval() != 0) {
            GridRecord recordItem = new GridRecord();
            recordItem.setName("_AD_1");
            recordItem.setSelected(true);
            result.add(0, recordItem);
        }
        adapter.setItems(result);
        adapter.addItem(null);
        adapter.notifyDataSetChanged();

        // Only the Facebook branch uses 3; the other branches pass 1 to markLoaded.
        int spanCount = 1;

        NativeFeedAd feedAd = null;
        if (ChannelManager.getInstance().useFacebookAds()) {
            spanCount = 3;
            String placementId = adManager.getConfig("facebook").getExtra("native_list");
            feedAd = adManager.createNativeFeed("facebook", this, placementId);
        } else if (ChannelManager.getInstance().useGdtAdsLegacy()) {
            String placementId = adManager.getConfig("gdt").getExtra("native_list");
            feedAd = adManager.createNativeFeed("gdt", this, placementId);
        } else {
            String placementId = adManager.getConfig("xiaomi").getExtra("native_list");
            feedAd = adManager.createNativeFeed(this, placementId);
        }
        // onLoaded runs on every refresh, so the previous feed ad is released before the new one
        // replaces it.
        if (adapter.getAdHelper() != null) {
            adapter.getAdHelper().release();
        }
        adapter.setAdHelper(feedAd);
        // Any exception from attaching the ad is only logged; the list itself has already been
        // updated.
        try {
            feedAd.markLoaded(recyclerView, spanCount);
           feedAd.setListener(new NativeAdCallbacks.Callback() {
               @Override
               public void onAdLoaded() {
                   Log.d(TAG, "ad click");
               }

               @Override
               public void onAdFailed(int errorCode, String reason) {
                   // Only failure code -1 triggers a full redraw of the list; other failures are
                   // ignored.
                   if (errorCode == -1) {
                       adapter.notifyDataSetChanged();
                   }
               }

               @Override
               public void onAdClosed(String reason) {
                   Log.d(TAG, reason);
               }
           });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }


    }



    @Override
    public void onClick(View v) {
        // Dismissed first so the dialog does not stay on screen behind the share flow.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        // The record comes from selectedPosition, which onShare set before the dialog opened.
        GridRecord record = items.get(selectedPosition);
        String packageName = "com.tencent.mm";
        int type = 0;
        // An unmatched id keeps the defaults, which are the first target with type 0; type 0, 1 or
        // 2 is passed on to ShareDialog.
        switch (v.getId()){
            case R.id.share_wechat: packageName = "com.tencent.mm"; type = 0; break;
            case R.id.share_weibo: packageName = "com.sina.weibo"; type = 1; break;
            case R.id.share_instagram: packageName = "com.instagram.android"; type = 2; break;
        }
        // Copied so that trimming the placeholder below leaves the record's own list unchanged.
        List<String> paths = new ArrayList<>(record.getPaths());
        // A single image goes straight to the chosen app; several go through ShareDialog, which
        // also gets the row and column.
        if(paths.size() == 1){
            Log.e(TAG,"error:");
            shareImage(this, paths.get(0),packageName);
        }else{
            // A trailing null or empty path is a placeholder for an unfilled cell and is removed
            // from the copy that is shared; the record keeps it.
            if(paths.get(paths.size()-1) == null || paths.get(paths.size()-1).equals("")) {
                paths.remove(paths.size()-1);
            }
            ShareDialog dialogFragment = ShareDialog.newInstance(paths, type, record.getRow(), record.getColumn());
            dialogFragment.show(getSupportFragmentManager(), "TutorialDialogFragment");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_list);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        emptyMessage = (LinearLayout) findViewById(R.id.empty_message);
        clearButton = (ImageView) findViewById(R.id.clear);

        items = new ArrayList<>();
        adapter = new NineCutListAdapter(this, items);
        adapter.setShowIndex(false);
        // Thumbnails are 240dp wide, converted to pixels for the current screen density.
        int thumbWidth = DimenUtil.dpToPx(this, 240.0F);
        adapter.setGridWidth(thumbWidth);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(gridSpan ,spacing ,false));
        recyclerView.setAdapter(adapter);

        // back
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearAll();
            }
        });
        adapter.setItemListener(new NineCutListAdapter.NineCutItemListener() {
            @Override
            public void onDelete(int position) {
                selectedPosition = position;
                GridRecord record = items.get(position);
                confirmDelete(record);
            }

            @Override
            public void onGridItemClick(View view ,GridRecord record ,int position) {
                List<String> paths = record.getPaths();
                // Here position is a cell index inside the record, not a list position; an index
                // past the end is only logged.
                if (paths.size() <= position){
                    Log.e(TAG,"error:paths.size():"+paths.size() + "position:"+position);
                }else{
                    String path = paths.get(position);
                    // An empty cell means that part of the grid is unfilled, so the editor opens
                    // for the record's model; a filled cell opens the preview at that image.
                    if (path == null || path.equals("")) {
                        openOriginalForModel(record);
                    } else {
                        showPicPreview(view, paths,position);
                    }
                }
            }
            @Override
            public void onShare(int position) {
                selectedPosition = position;
                showShareDialog();
            }

            @Override
            public void onMake(int position) {
                openOriginalAt(position);
            }
        });
        // First load; the views and the adapter must already exist, because onLoaded uses them.
        refreshList();
    }

    @Override
    protected void onDestroy() {
        // Frees the current feed ad before the activity goes away.
        if (adapter != null && adapter.getAdHelper() != null) {
            adapter.getAdHelper().release();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads after returning, e.g. from OriginalGridActivity, so that new or changed records
        // appear.
        refreshList();
    }


}
