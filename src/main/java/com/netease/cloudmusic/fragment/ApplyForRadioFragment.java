/*
 * Builds the form for applying for a new radio or editing an existing one: cover, name, category
 * and description, plus a privacy-agreement checkbox that is shown only when applying. Tapping a
 * row opens a separate editor fragment, and the public setters setName, setDesc and setCategory
 * let new values be written back into the form. A new cover arrives first in onImagePicked, which
 * may rotate and rewrite the picked file before cropping, and then in onCoverSelected. The submit
 * button checks the fields in a fixed order and starts SubmitRadioTask only when every check
 * passes. The activity's "type" extra picks apply or edit mode, and hasUnsavedChanges compares the
 * form against empty fields or against the radio passed in for editing.
 */
package com.netease.cloudmusic.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.account.AccountManager;
import com.netease.cloudmusic.activity.ApplyForRadioActivity;
import com.netease.cloudmusic.meta.Radio;
import com.netease.cloudmusic.theme.ThemeUtils;
import com.netease.cloudmusic.theme.ui.CustomThemeTextView;
import com.netease.cloudmusic.ui.FlowLayout;
import com.netease.cloudmusic.ui.LinkMovement;
import com.netease.cloudmusic.ui.NeteaseMusicSimpleDraweeView;
import com.netease.cloudmusic.ui.VFaceImage;
import com.netease.cloudmusic.utils.DeviceUtils;
import com.netease.cloudmusic.utils.ImageLoader;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.cloudmusic.utils.StringUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ApplyForRadioFragment extends BaseFragment2 {
    TextView radioNameView, radioInfoView;
    String category;
    /**
     * Zero means no category has been chosen: submit rejects it, and in apply mode any non-zero
     * value counts as an unsaved change.
     */
    long categoryId;
    /**
     * Set only by onCoverSelected; submit requires it in apply mode, and it counts as an unsaved
     * change in both modes.
     */
    boolean coverChanged = false;
    Bitmap coverBitmap;
    boolean nightMode = false;

    CheckBox agreeCheckBox;
    /**
     * Assigned near the end of onCreateView; the click listeners read it when tapped, so they see
     * the final mode.
     */
    int type;
    Radio radio;
    private NeteaseMusicSimpleDraweeView coverView;
    private TextView nicknameView;
    private FlowLayout categoryLayout;
    private TextView submitBtn;
    private VFaceImage userFaceView;

    @Override
    public void loadData(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_applyforradio, null);
        initViews(root);
        userFaceView = (VFaceImage) root.findViewById(R.id.userFaceImage);
        // The avatar comes from the profile of the account currently held by AccountManager, not
        // from the radio being edited.
        userFaceView.setUserInfo(AccountManager.getInstance().getProfile().getAuthStatus(), AccountManager.getInstance().getProfile().getAvatarUrl(), AccountManager.getInstance().getProfile().getUserType());
        submitBtn = (TextView) root.findViewById(R.id.submitBtn);
        nightMode = getThemeHelper().isNightTheme();
        submitBtn.setBackgroundDrawable(NeteaseMusicUtils.createStateDrawable(getActivity(), R.drawable.rdi_btn_blue, R.drawable.rdi_btn_blue_prs, -1, -1));
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged on every tap in apply mode, before validation, so attempts
                // that fail validation are counted too.
                if (type == ApplyForRadioActivity.TYPE_APPLY) {
                    StatUtils.logEvent("d1581");
                }
                // Checks run in this order: cover (apply mode only), name, category, description,
                // agreement; the first one that fails shows its toast and stops the rest.
                if (!coverChanged && type == ApplyForRadioActivity.TYPE_APPLY) {
                    ToastUtils.showToast(R.string.radioCoverEmpty);
                } else if (StringUtils.isEmpty(radioNameView.getText().toString())) {
                    ToastUtils.showToast(R.string.radioNameEmpty);
                } else if (categoryId == 0) {
                    ToastUtils.showToast(R.string.radioCategoryEmpty);
                } else if (StringUtils.isEmpty(radioInfoView.getText().toString())) {
                    ToastUtils.showToast(R.string.radioDescEmpty);
                } else if (!agreeCheckBox.isChecked()) {
                    ToastUtils.showToast(R.string.pleaseAgreePrivacy);
                } else {
                    new SubmitRadioTask(ApplyForRadioFragment.this, getActivity(), ApplyForRadioFragment.this).start(new Void[0]);
                }
            }
        });
        agreeCheckBox = (CheckBox) root.findViewById(R.id.agreePrivacy);
        // Two leading spaces pad the text away from the check mark; the span runs from the first 《
        // to the end, so only that part reacts, and the resource string must contain 《 or indexOf
        // returns -1.
        String text = "  " + getResources().getString(R.string.radioPrivacy);
        SpannableString s = new SpannableString(text);
        s.setSpan(
                new PrivacySpan(this),
                text.indexOf("《"),
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        agreeCheckBox.setText(s);
        // A TextView routes touches to its spans only when it has a movement method; without this
        // line the privacy span would receive no clicks.
        agreeCheckBox.setMovementMethod(LinkMovement.getInstance());
        // cover
        coverView = (NeteaseMusicSimpleDraweeView) root.findViewById(R.id.radioCover);
        ((View) coverView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the cover row, the cover view's parent, opens the base-class
                // dialog with this message.
                showDialog(R.string.pleaseChangeCover);
            }
        });
        nicknameView = (TextView) root.findViewById(R.id.nickname);
        nicknameView.setText(AccountManager.getInstance().getProfile().getNickname());

        // name
        radioNameView = (TextView) root.findViewById(R.id.radioName);
        ((View) radioNameView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The editor is seeded with the current text, a length limit read from resources,
                // a hint and a title; setName is the public way to put an edited name back.
                bundle.putString("content", radioNameView.getText().toString());
                bundle.putInt("maxCount", getResources().getInteger(R.integer.radioNameMaxLen));
                bundle.putString("hint", getString(R.string.radioNameHint));
                bundle.putString("title", getString(R.string.headerTitleModifyRadioName));
                EditRadioNameFragment f = (EditRadioNameFragment) Fragment.instantiate(getActivity(),
                        EditRadioNameFragment.class.getName(),
                        bundle);
                ((ApplyForRadioActivity) getActivity()).addFragment(f, "EDIT_NAME_FRAGMENT_TAG");
            }
        });

        // category
        categoryLayout = (FlowLayout) root.findViewById(R.id.radioCategory);
        ((View) categoryLayout.getParent().getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The current id and mode are passed in; unlike the name and description editors,
                // this one replaces the container directly and is added to the back stack.
                bundle.putLong("selectedId", categoryId);
                bundle.putInt("type", type);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, Fragment.instantiate(getActivity(),
                        EditRadioCategoryFragment.class.getName(), bundle), "EDIT_CATEGORY_FRAGMENT_TAG")
                        .addToBackStack(null).commit();
            }
        });

        // desc
        radioInfoView = (TextView) root.findViewById(R.id.radioInfo);
        ((View) radioInfoView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("content", radioInfoView.getText().toString());
                bundle.putInt("maxCount", getResources().getInteger(R.integer.radioDescMaxLen));
                bundle.putString("hint", getString(R.string.radioDescHint));
                bundle.putString("title", getString(R.string.headerTitleModifyRadioDesc));
                EditRadioDescFragment f = (EditRadioDescFragment) Fragment.instantiate(getActivity(),
                        EditRadioDescFragment.class.getName(),
                        bundle);
                ((ApplyForRadioActivity) getActivity()).addFragment(f, "EDIT_DESC_FRAGMENT_TAG");
            }
        });

        // A missing extra defaults to apply mode.
        type = getActivity().getIntent().getIntExtra("type", ApplyForRadioActivity.TYPE_APPLY);
        if (type == ApplyForRadioActivity.TYPE_EDIT) {
            root.findViewById(R.id.userFaceImageContainer).setVisibility(View.GONE);
            root.findViewById(R.id.line1).setVisibility(View.GONE);
            root.findViewById(R.id.line2).setVisibility(View.GONE);
            agreeCheckBox.setVisibility(View.GONE);
            radio = (Radio) getActivity().getIntent().getSerializableExtra("radio");
            // Edit mode without a radio cannot proceed: the activity finishes, and the early
            // return skips the category tag and night styling.
            if (radio == null) {
                getActivity().finish();
                ToastUtils.showToast(R.string.unknownErr);
                return root;
            }
            radioInfoView.setText(radio.getDesc());
            radioNameView.setText(radio.getName());
            category = radio.getCategory();
            categoryId = radio.getCategoryId();
            // The existing cover is only shown from its URL; coverChanged stays false, so an edit
            // does not require a new cover.
            ImageLoader.loadImage(coverView, radio.getPicUrl());
        }
        // This runs in both modes; in apply mode category is still empty, so the placeholder is
        // drawn.
        refreshCategoryTag();
        // In night mode the submit button is tinted and the row containers get the night list
        // selector.
        if (nightMode) {
            ThemeUtils.tintDrawable(submitBtn.getBackground(),getResources().getColor(R.color.nightY9));
            DeviceUtils.setBackground((LinearLayout) root.findViewById(R.id.radioCoverLinearLayoutContainer), getContext().getResources().getDrawable(R.drawable.list_selector_white_night));
            DeviceUtils.setBackground((LinearLayout) root.findViewById(R.id.radioNameLinearLayoutContainer), getContext().getResources().getDrawable(R.drawable.list_selector_white_night));
            DeviceUtils.setBackground((LinearLayout) root.findViewById(R.id.radioCategoryLinearLayoutContainer), getContext().getResources().getDrawable(R.drawable.list_selector_white_night));
            DeviceUtils.setBackground((LinearLayout) root.findViewById(R.id.radioInfoLinearLayoutContainer), getContext().getResources().getDrawable(R.drawable.list_selector_white_night));
            DeviceUtils.setBackground((RelativeLayout) root.findViewById(R.id.userFaceImageContainer), getContext().getResources().getDrawable(R.drawable.list_selector_white_night));
        }
        return root;
    }

    /**
     * Rebuilds the category area so it holds exactly one child: a styled tag with the category
     * text, or a centred placeholder that shows only a hint.
     */
    private void refreshCategoryTag() {
        // Clearing first keeps repeated setCategory calls from stacking tags.
        categoryLayout.removeAllViews();
        if (StringUtils.isNotEmpty(category)) {
            CustomThemeTextView tag = new CustomThemeTextView(getActivity());
            tag.setGravity(Gravity.CENTER);
            tag.setBackgroundResource(R.drawable.blk_tag);
            tag.setPadding(NeteaseMusicUtils.dpToPx(10.0F), 0, NeteaseMusicUtils.dpToPx(10.0F), 0);
            tag.setTextColor(getResources().getColor(R.color.tagTextColor));
            tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tag.setText(category);
            if(nightMode){
                ThemeUtils.tintDrawable(tag.getBackground(), 218103808);
            }
            categoryLayout.addView(tag, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            CustomThemeTextView tag = new CustomThemeTextView(getActivity());
            tag.setGravity(Gravity.CENTER);
            tag.setTextColor(getResources().getColor(R.color.mainTextSongInfoColor));
            tag.setHintTextColor(getResources().getColor(R.color.mainTextSongInfoColor));
            tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tag.setHint(R.string.empty);
            if(nightMode){
                ThemeUtils.tintDrawable(tag.getBackground(), 218103808);
            }
            categoryLayout.addView(tag);
        }
    }

    public boolean hasUnsavedChanges() {
        // In apply mode, any non-empty text, a picked cover or a chosen category counts as a
        // change; in edit mode, each field is compared with the radio. For example, an edit with
        // unchanged name, description and category id and no new cover returns false.
        return type == ApplyForRadioActivity.TYPE_APPLY ?
                coverChanged || StringUtils.isNotEmpty(radioNameView.getText().toString()) || StringUtils.isNotEmpty(radioInfoView.getText().toString())
                        || categoryId != 0
                : coverChanged || !radioNameView.getText().toString().equals(radio.getName())
                || !radioInfoView.getText().toString().equals(radio.getDesc()) || categoryId != radio.getCategoryId();
    }

    /**
     * The name and id are stored together and the tag is redrawn at once, so the tag and the id
     * submit checks always match.
     */
    public void setCategory(String category, long categoryId) {
        this.category = category;
        this.categoryId = categoryId;
        refreshCategoryTag();
    }

    public void setDesc(String desc) {
        radioInfoView.setText(desc);
    }

    public void setName(String name) {
        radioNameView.setText(name);
    }


    @Override
    protected void onCoverSelected(Bitmap cover) {
        // A null bitmap is ignored, so the previous cover and the coverChanged flag stay as they
        // were.
        if (cover != null) {
            coverBitmap = cover;
            coverChanged = true;
            coverView.setImageBitmap(cover);
        }
    }

    @Override
    protected void onImagePicked(Uri uri, int requestCode) {
        // requestCode is used as a rotation in degrees. A positive value rotates the decoded image
        // about its centre and overwrites the file at the uri's path as a JPEG at quality 75; for
        // example, 90 turns it a quarter turn. Zero or a negative value leaves the file untouched.
        if (uri != null) {
            FileOutputStream output = null; //文件输出流
            try {
                if (requestCode > 0) {
                    Bitmap bmp = NeteaseMusicUtils.decodeBitmap(640, 640, uri);
                    Matrix matrix = new Matrix();
                    matrix.setRotate(requestCode, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
                    Bitmap dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    if (dstbmp != null) {
                        // The stream opens on the same path the uri points to, so the rotated
                        // image replaces the original file before cropping.
                        output = new FileOutputStream(uri.getPath());
                        //将bitmap压缩成JPEG编码，质量为75%存储
                        dstbmp.compress(Bitmap.CompressFormat.JPEG, 75, output);
                    }
                }
            } catch (FileNotFoundException e) {
                // Failures are only logged; the method still goes on to start the crop on whatever
                // the file now holds.
                e.printStackTrace();
            }catch (NullPointerException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally, so it is released whether or not compress
                // succeeded or an error was caught.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Cropping starts only after any rotation is written, so the crop sees the rotated
            // image.
            startCrop(uri);
        }
    }
}
