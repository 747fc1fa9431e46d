/*
 * Edits a text overlay: its content, color, size, and horizontal and vertical alignment, with each
 * alignment coded 0, 1 or 2. newInstance puts the starting values in the arguments, and onCreate
 * copies them into fields. onCreateView fills the editor, seek bar and alignment icons from those
 * fields and wires the controls to update them. The confirm button builds a TextPiece from the
 * fields and hands it to the host activity when that activity is a GridMakeActivity. Color comes
 * from a preset list or a color-wheel dialog, and size comes from the seek bar.
 */
package com.lordavia.longfigurecollage.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.ui.activitys.GridMakeActivity;
import com.lordavia.longfigurecollage.ui.adapter.ColorAdapter;
import com.lordavia.longfigurecollage.util.DimenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TextDialog#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TextDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Shared with the color callbacks, so a chosen color is previewed on the typed text.
     */
    private EditText editText;

    public TextDialog() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TextDialog.
     */
    public static TextDialog newInstance(String text, int color, float textSize, int horizontalPosition, int verticalPosition) {
        Bundle args = new Bundle();
        args.putString(ARG_TEXT_CONTENT, text);
        args.putFloat(ARG_TEXT_SIZE, textSize);
        args.putInt(ARG_TEXT_COLOR, color);
        args.putInt(ARG_TEXT_HORIZONTAL_POSITION, horizontalPosition);
        args.putInt(ARG_TEXT_VERTICAL_POSITION, verticalPosition);
        TextDialog fragment = new TextDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_TEXT_CONTENT = "text_content";
    private static final String ARG_TEXT_COLOR = "text_color";
    private static final String ARG_TEXT_SIZE = "text_size";
    private static final String ARG_TEXT_HORIZONTAL_POSITION = "text_horizontal_position";
    private static final String ARG_TEXT_VERTICAL_POSITION = "text_vertical_position";

    /**
     * Color resource IDs, not color values. They are handed to ColorAdapter as the preset
     * swatches.
     */
    private int[] colors = {
            R.color.color1, R.color.color2, R.color.color3, R.color.color4,
            R.color.color5, R.color.color6, R.color.color7, R.color.color8
    };

    /**
     * Current values, changed by the controls and read when the piece is built on confirm.
     */
    private String text;
    private float textSize;
    private int textColor;
    private int horizontalPosition;
    private int verticalPosition;

    private ImageView alignLeftView;
    private ImageView alignHorizontalCenterView;
    private ImageView alignRightView;
    private ImageView alignTopView;
    private ImageView alignVerticalCenterView;
    private ImageView alignBottomView;

    /**
     * Opens a flower-style color wheel with density 12, starting at the current color. Only OK
     * applies the chosen color; cancel just closes the picker.
     */
    private void showColorPicker() {
        com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(getContext())
                .initialColor(textColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(android.R.string.ok,
                        new com.flask.colorpicker.builder.ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                textColor = selectedColor;
                                editText.setTextColor(textColor);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * Clears all three icons first, so at most one ends up selected. A position outside 0 to 2
     * leaves none selected.
     */
    private void selectHorizontalAlign(int position) {
        alignLeftView.setSelected(false);
        alignHorizontalCenterView.setSelected(false);
        alignRightView.setSelected(false);
        switch (position) {
            case 0:
                alignLeftView.setSelected(true);
                break;
            case 1:
                alignHorizontalCenterView.setSelected(true);
                break;
            case 2:
                alignRightView.setSelected(true);
                break;
        }
    }

    /**
     * Same scheme as the horizontal icons: 0 is top, 1 is center and 2 is bottom, and any other
     * value selects nothing.
     */
    private void selectVerticalAlign(int position) {
        alignTopView.setSelected(false);
        alignVerticalCenterView.setSelected(false);
        alignBottomView.setSelected(false);
        switch (position) {
            case 0:
                alignTopView.setSelected(true);
                break;
            case 1:
                alignVerticalCenterView.setSelected(true);
                break;
            case 2:
                alignBottomView.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.btn_pos:
                // The piece is added only when the host is a GridMakeActivity, but the dialog
                // closes either way. textSize is the last value the seek bar produced.
                FragmentActivity activity = getActivity();
                if (activity instanceof GridMakeActivity) {
                    com.xiaopo.flying.puzzle.TextPiece piece = new com.xiaopo.flying.puzzle.TextPiece(editText.getText().toString(),
                            textColor, textSize, horizontalPosition, verticalPosition, 0);
                    ((GridMakeActivity) activity).addPiece(piece);
                }
                dismiss();
                break;
            case R.id.align_left:
                // Each alignment button stores its code and refreshes the icons. For example,
                // center stores 1 and selects only the middle icon.
                horizontalPosition = 0;
                selectHorizontalAlign(horizontalPosition);
                break;
            case R.id.align_horizontal_center:
                horizontalPosition = 1;
                selectHorizontalAlign(horizontalPosition);
                break;
            case R.id.align_right:
                horizontalPosition = 2;
                selectHorizontalAlign(horizontalPosition);
                break;
            case R.id.align_top:
                verticalPosition = 0;
                selectVerticalAlign(verticalPosition);
                break;
            case R.id.align_vertical_center:
                verticalPosition = 1;
                selectVerticalAlign(verticalPosition);
                break;
            case R.id.align_bottom:
                verticalPosition = 2;
                selectVerticalAlign(verticalPosition);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fields keep Java defaults: null text, size 0, color 0 and both
        // positions 0.
        if (getArguments() != null) {
            text = getArguments().getString(ARG_TEXT_CONTENT);
            textSize = getArguments().getFloat(ARG_TEXT_SIZE);
            textColor = getArguments().getInt(ARG_TEXT_COLOR);
            horizontalPosition = getArguments().getInt(ARG_TEXT_HORIZONTAL_POSITION);
            verticalPosition = getArguments().getInt(ARG_TEXT_VERTICAL_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_text_fragment_dialog, container, false);
        editText = (EditText) view.findViewById(R.id.edittxt);

        alignLeftView = (ImageView) view.findViewById(R.id.align_left);
        alignHorizontalCenterView = (ImageView) view.findViewById(R.id.align_horizontal_center);
        alignRightView = (ImageView) view.findViewById(R.id.align_right);

        alignTopView = (ImageView) view.findViewById(R.id.align_top);
        alignVerticalCenterView = (ImageView) view.findViewById(R.id.align_vertical_center);
        alignBottomView = (ImageView) view.findViewById(R.id.align_bottom);

        final SeekBar bar = (SeekBar) view.findViewById(R.id.seek_bar);

        final RecyclerView colorList = (RecyclerView) view.findViewById(R.id.color_list);
        // Preset colors are laid out in a single horizontal row.
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        List<Integer> colorIds = new ArrayList<Integer>();
        for (int colorId : colors) {
            colorIds.add(colorId);
        }
        final ColorAdapter adapter = new ColorAdapter(getContext(), colorIds);
        colorList.setAdapter(adapter);

        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.btn_pos).setOnClickListener(this);
        view.findViewById(R.id.align_left).setOnClickListener(this);
        view.findViewById(R.id.align_horizontal_center).setOnClickListener(this);
        view.findViewById(R.id.align_right).setOnClickListener(this);
        view.findViewById(R.id.align_top).setOnClickListener(this);
        view.findViewById(R.id.align_vertical_center).setOnClickListener(this);
        view.findViewById(R.id.align_bottom).setOnClickListener(this);

        // Sets the starting icon. A value of 1 or 2 selects center or right, and any other value
        // selects left, so 5 shows left.
        if (horizontalPosition == 1){
            view.findViewById(R.id.align_horizontal_center).setSelected(true);
        } else if (horizontalPosition == 2){
            view.findViewById(R.id.align_right).setSelected(true);
        }else {
            view.findViewById(R.id.align_left).setSelected(true);
        }

        // Same rule vertically: 1 selects center, 2 selects bottom, and any other value selects
        // top.
        if (verticalPosition == 1){
            view.findViewById(R.id.align_vertical_center).setSelected(true);
        } else if (verticalPosition == 2){
            view.findViewById(R.id.align_bottom).setSelected(true);
        }else {
            view.findViewById(R.id.align_top).setSelected(true);
        }

        editText.setText(text);
        // Moves the cursor to the end so that typing continues after the existing text.
        editText.setSelection(editText.getText().toString().length());

        // The bar position is derived from the stored size through DimenUtil, and each move
        // converts back to a size. The size is only stored and is not applied to the preview text.
        bar.setProgress(DimenUtil.textSizeToProgress(getContext(), textSize));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSize = DimenUtil.progressToTextSize(getContext(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        view.findViewById(R.id.iv_more_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker();
            }
        });

        // Tapping a preset sets textColor and recolors the typed text, the same effect as OK in
        // the wheel.
        adapter.setListener(new ColorAdapter.ColorSelectListener() {
            @Override
            public void onColorSelected(int position, int color) {
                textColor = color;
                editText.setTextColor(textColor);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            // Back cancels the dialog but touches outside do not. Width is 85% of the screen width
            // (1080 px gives 918 px), and height wraps the content.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                window.setLayout((int) (com.lordavia.ad.util.DisplayUtils.getScreenWidth(getActivity()) * 0.85f), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
