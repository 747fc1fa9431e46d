/*
 * Builds the share screen from its arguments. newInstance packs the tile paths and the grid size
 * into a Bundle, and onCreateView reads them back before it lays the tiles out in a grid of the
 * same column count. Each of the three share buttons picks a target package and a type index. A
 * single tile goes straight to GridListActivity.shareImage with that package; any other count, an
 * empty list included, opens ShareDialog with the type index and the grid size.
 */
package com.lordavia.longfigurecollage.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.ui.activitys.GridListActivity;
import com.lordavia.longfigurecollage.ui.adapter.GridImageAdapter;
import com.lordavia.longfigurecollage.ui.view.GridSpacingDecoration;
import com.lordavia.longfigurecollage.util.DimenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Share screen shown after a save: the saved tiles in their grid and the three share targets.
 * One tile is sent straight to the target; several open ShareDialog, as in the list of records.
 */
public class GridShareFragment extends Fragment implements View.OnClickListener {
    /**
     * These are read from the arguments in onCreateView; onClick uses them, and its clicks can
     * only come from the views created there.
     */
    private List<String> paths;
    private int row, column;

    public static GridShareFragment newInstance(List<String> paths, int row, int column) {
        Bundle args = new Bundle();
        // putStringArrayList needs an ArrayList, so any List is copied into one; paths must not be
        // null here.
        args.putStringArrayList("paths", new ArrayList<>(paths));
        args.putInt("row", row);
        args.putInt("column", column);
        GridShareFragment fragment = new GridShareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        paths = getArguments().getStringArrayList("paths");
        row = getArguments().getInt("row");
        column = getArguments().getInt("column");
        View view = inflater.inflate(R.layout.fragment_grid_share, container, false);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        // column must be at least 1: it is the span count here and the divisor of the tile size
        // below.
        list.setLayoutManager(new GridLayoutManager(getContext(), column));
        // Two-pixel gaps between tiles, with no gap on the outer edges.
        list.addItemDecoration(new GridSpacingDecoration(column, 2, false));
        GridImageAdapter adapter = new GridImageAdapter(getContext());
        // As in ShareDialog, the columns share a 240dp wide grid.
        adapter.setImageSize(DimenUtil.dpToPx(getContext(), 240.0F) / column);
        adapter.setPaths(paths);
        list.setAdapter(adapter);

        view.findViewById(R.id.share_wechat).setOnClickListener(this);
        view.findViewById(R.id.share_weibo).setOnClickListener(this);
        view.findViewById(R.id.share_instagram).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // An id that matches none of the cases leaves this WeChat default, with type 0.
        String packageName = "com.tencent.mm";
        int type = 0;
        switch (v.getId()) {
            case R.id.share_wechat: packageName = "com.tencent.mm"; type = 0; break;
            case R.id.share_weibo: packageName = "com.sina.weibo"; type = 1; break;
            case R.id.share_instagram: packageName = "com.instagram.android"; type = 2; break;
        }
        // The single-tile path sends the package name; the dialog path gets only the type index,
        // together with the row and column counts.
        if (paths.size() == 1) {
            GridListActivity.shareImage(getContext(), paths.get(0), packageName);
        } else {
            ShareDialog.newInstance(paths, type, row, column).show(getFragmentManager(), "TutorialDialogFragment");
        }
    }
}
