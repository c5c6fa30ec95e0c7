/*
 * Lets the signed-in user edit their profile: avatar, background image, nickname, gender,
 * location, signature and birthday. Each editor writes into a cloned copy of the account profile,
 * then saveIfChanged compares that copy field by field with the account manager's profile. If a
 * field differs it starts an UpdateProfileTask; if nothing differs it goes straight to
 * closeEditor, which returns the host ProfileModifyActivity to page 1. Nickname and signature are
 * edited in separate fragments shown as pages 2 and 3, and updateNickname and updateSignature
 * apply their results to the copy. Picked images arrive in onImagePicked: avatars are cropped and
 * uploaded from onImageCropped, while backgrounds are downsampled, rotated and uploaded directly,
 * both through one shared UploadImageTask field.
 */
package com.netease.cloudmusic.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.lenovo.music.R;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.account.AccountManager;
import com.netease.cloudmusic.activity.BaseActivity2;
import com.netease.cloudmusic.activity.ProfileModifyActivity;
import com.netease.cloudmusic.meta.Profile;
import com.netease.cloudmusic.meta.Province$City;
import com.netease.cloudmusic.task.OnImageUploadedListener;
import com.netease.cloudmusic.task.OnProfileUpdatedListener;
import com.netease.cloudmusic.task.UpdateProfileTask;
import com.netease.cloudmusic.task.UploadImageTask;
import com.netease.cloudmusic.ui.VFaceImage;
import com.netease.cloudmusic.ui.dialog.DialogUtils;
import com.netease.cloudmusic.ui.dialog.SingleChoiceCallback;
import com.netease.cloudmusic.utils.CityDataManager;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.cloudmusic.utils.StringUtils;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * The package-private fields are shared state between onCreateView's click listeners, the dialog
 * callbacks and the image hooks, so they must stay fields rather than locals.
 */
public class ProfileModifyFragment extends BaseFragment2 {

    private static final String TAG = ProfileModifyFragment.class.getName();
    /**
     * 图片上传任务
     */
    private UploadImageTask imageUploadTask;
    /**
     * 基本资料更新任务
     */
    private UpdateProfileTask profileUpdateTask;
    /**
     * 头像
     */
    VFaceImage avatarView;
    /**
     * 昵称
     */
    private TextView nicknameView;
    /**
     * 性别
     */
    TextView genderView;
    /**
     * 所在地
     */
    TextView locationView;
    /**
     * 个人简介
     */
    TextView descView;
    /**
     * 生日
     */
    TextView birthdayView;
    /**
     * 资料对象
     */
    Profile profile;
    /**
     * 屏幕宽度
     */
    private int screenWidth;
    /**
     * 图片选择方式
     */
    int pickType;
    /**
     * Created in onCreateView; its only use is in onDestroy, which clears any pending callbacks
     * and messages.
     */
    private Handler handler;
    /**
     * True while the province wheel is being dragged, so the change listener skips rebuilding the
     * city list on every step and the scroll-finished listener rebuilds it once.
     */
    boolean scrolling = false;
    /**
     * Both codes stay -1 until the location dialog's handler runs, and they are overwritten each
     * time it runs, even when the chosen city is then rejected.
     */
    int cityCode = -1;
    int provinceCode = -1;
    /**
     * Each is replaced by a new instance on every tap of its row, so the getters return the most
     * recently opened editor, or null before the first tap.
     */
    NicknameEditFragment nicknameFragment;
    TextEditFragment signatureFragment;
    /**
     * Loaded once in onCreateView; the province wheel's item index and populateCityWheel's
     * provinceIndex both index into this array, so the two must stay in the same order.
     */
    String[] provinces;

    /**
     * Returns the editor created by the last tap on the nickname row, or null if the row was never
     * tapped.
     */
    public NicknameEditFragment getNicknameFragment() {
        return nicknameFragment;
    }

    /**
     * Returns the editor created by the last tap on the signature row, or null if the row was
     * never tapped.
     */
    public TextEditFragment getSignatureFragment() {
        return signatureFragment;
    }

    /**
     * Changes only the label and the working copy and does not call saveIfChanged, so a new
     * nickname is sent when a later edit triggers a save.
     */
    public void updateNickname(String nickname) {
        nicknameView.setText(nickname);
        profile.setNickname(nickname);
    }

    /**
     * Unlike updateNickname, this saves at once, and saveIfChanged returns to page 1 either after
     * the update succeeds or immediately when nothing differs.
     */
    public void updateSignature(String signature) {
        profile.setSignature(signature);
        saveIfChanged();
    }

    /**
     * Does nothing once the fragment is no longer alive, so a late task callback cannot reach a
     * detached activity.
     */
    final void closeEditor() {
        if (!isAlive()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) NeteaseMusicApplication.getInstance()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden using descView's window token, which works because every
        // editable row lives in this fragment's window.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(descView.getWindowToken(), 0);
        }
        ((ProfileModifyActivity) getActivity()).showPage(1);
    }

    /**
     * With no account profile it returns without saving or closing the editor, so the current page
     * stays visible.
     */
    final void saveIfChanged() {
        if (AccountManager.getInstance().getProfile() == null) {
            return;
        }
        // Nickname, gender, province, city and birthday must match exactly; the signature is
        // compared after trimming the local copy. For example, editing the signature "hi" to "hi
        // " counts as unchanged, while any different birthday value in milliseconds counts as a
        // change.
        boolean dataChanged = !(AccountManager.getInstance().getProfile().getNickname().equals(profile.getNickname())
                && AccountManager.getInstance().getProfile().getSignature().equals(profile.getSignature().trim())
                && AccountManager.getInstance().getProfile().getGender() == profile.getGender()
                && AccountManager.getInstance().getProfile().getProvince() == profile.getProvince()
                && AccountManager.getInstance().getProfile().getCity() == profile.getCity()
                && AccountManager.getInstance().getProfile().getBirthday() == profile.getBirthday());
        if (dataChanged) {
            // Only one update runs at a time: a save still in flight is cancelled before the new
            // one starts.
            if (profileUpdateTask != null) {
                profileUpdateTask.cancel(true);
            }
            profileUpdateTask = new UpdateProfileTask(getActivity(), new OnProfileUpdatedListener() {

                @Override
                public void onProfileUpdated() {
                    // The label is refreshed from the account manager's profile rather than from
                    // the local copy before the editor is closed.
                    descView.setText(AccountManager.getInstance().getProfile().getSignature());
                    closeEditor();
                }

            });
            // The whole working copy is sent, so a nickname set earlier through updateNickname
            // goes out with this update too.
            profileUpdateTask.start(new Profile[]{profile});
        } else {
            // Nothing differs, so no request is made and only the page switch happens.
            closeEditor();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile_modify, container, false);
        initView(root);
        handler = new Handler();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The copy is what all editors mutate; keeping it separate from the account profile is
        // what lets saveIfChanged detect differences. This line requires an account profile to
        // exist when the view is created.
        profile = AccountManager.getInstance().getProfile().clone();
        avatarView = (VFaceImage) root.findViewById(R.id.profileModifyAvatar);
        avatarView.setFace(profile.getAuthStatus(), profile.getAvatarUrl(), profile.getUserType());
        ((ViewGroup) avatarView.getParent()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtils.log("m151");
                // onImagePicked reads pickType: 1 sends the image to cropping for the avatar, 2
                // uploads it as the background.
                pickType = 1;
                showPickImageDialog(R.string.pleaseChangeAvatar);
            }

        });
        root.findViewById(R.id.profileModifyBgContainer).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtils.log("m152");
                pickType = 2;
                showPickImageDialog(R.string.pleaseChangeBg);
            }

        });
        nicknameView = (TextView) root.findViewById(R.id.profileModifyNickname);
        nicknameView.setText(profile.getNickname());
        nicknameView.setSelected(true);
        root.findViewById(R.id.profileModifyNicknameContainer).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtils.log("m153");
                Bundle b = new Bundle();
                // The editor receives the key "type" set to 3 together with the current nickname
                // from the working copy.
                b.putInt("type", 3);
                b.putString("nickname", profile.getNickname());
                // A fresh editor is created per tap and handed to the activity, which then shows
                // page 2 and rebuilds its options menu for that page.
                nicknameFragment = (NicknameEditFragment) Fragment.instantiate(getActivity(),
                        NicknameEditFragment.class.getName(), b);
                ((ProfileModifyActivity) getActivity()).setEditFragment(nicknameFragment);
                ((ProfileModifyActivity) getActivity()).showPage(2);
                ((BaseActivity2) getActivity()).invalidateOptionsMenu();
            }

        });
        genderView = (TextView) root.findViewById(R.id.profileModifyGender);
        String genderValue = "";
        // Gender 1 shows the male label and 2 the female label; any other value leaves the row
        // blank.
        if (profile.getGender() == 1) {
            genderValue = getString(R.string.genderMale);
        } else if (profile.getGender() == 2) {
            genderValue = getString(R.string.genderFemale);
        }
        genderView.setText(genderValue);
        root.findViewById(R.id.profileModifyGenderContainer).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtils.log("m154");
                final String[] genders = new String[] {
                        getString(R.string.genderMale), getString(R.string.genderFemale)
                };
                // The dialog's preselected index mirrors the gender codes: 1 gives 0, 2 gives 1,
                // and any other value passes -1.
                int selection = -1;
                if (profile.getGender() == 1) {
                    selection = 0;
                } else if (profile.getGender() == 2) {
                    selection = 1;
                }
                DialogUtils.showSingleChoiceDialog(getActivity(), null, genders, null, selection, new SingleChoiceCallback() {
                    @Override
                    public void onItemSelected(com.afollestad.materialdialogs.f dialog, View itemView, int
                            which, CharSequence text) {
                        genderView.setText(genders[which]);
                        // The mapping is the inverse of the one above: item 0 stores gender 1,
                        // item 1 stores 2, and any other index stores 0.
                        if (which == 0) {
                            profile.setGender(1);
                        } else if (which == 1) {
                            profile.setGender(2);
                        } else {
                            profile.setGender(0);
                        }
                        saveIfChanged();
                    }
                });

            }

        });
        locationView = (TextView) root.findViewById(R.id.profileModifyLocation);
        Province$City demo = null;
        // Direct-administered cities and special regions use a fixed prefix label in place of a
        // province name. Every branch joins the two parts with a single space, which the location
        // click handler relies on to split the label back apart.
        demo = CityDataManager.getInstance(getActivity()).getDirectlyCity(profile.getProvince());
        if (demo != null) {
            locationView.setText(getString(R.string.directlyCity) + " " + demo.getCityName());
        } else {
            demo = CityDataManager.getInstance(getActivity()).getSpecialRegion(profile.getProvince());
            if (demo != null) {
                locationView.setText(getString(R.string.specialRegion) + " " + demo.getCityName());
            } else {
                locationView.setText(CityDataManager.getInstance(getActivity()).
                        getProvinceName(profile.getProvince()) + " " + CityDataManager.getInstance(getActivity()).
                        getCityName(profile.getProvince(), profile.getCity()));
            }
        }
        provinces = CityDataManager.getInstance(getActivity()).getProvinceNames();
        root.findViewById(R.id.profileModifyLocationContainer).setOnClickListener(new View
                .OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtils.log("m155");
                String currentLocation = locationView.getText().toString();
                // The label is split at its first space: "A B C" gives province "A" and city "B
                // C". If no entry in provinces equals the first part, the wheel starts at index 0.
                final String currentProvince = currentLocation.substring(0, currentLocation
                        .indexOf(" "));
                final String currentCity = currentLocation.substring(currentLocation.indexOf
                        (" ") + 1, currentLocation.length());
                View layout = LayoutInflater.from(getActivity()).inflate(R.layout.cities_layout,
                        null);
                final WheelView provinceWheel = (WheelView) layout.findViewById(R.id.province);
                final WheelView cityWheel = (WheelView) layout.findViewById(R.id.city);
                provinceWheel.setVisibleItems(5);
                cityWheel.setVisibleItems(5);
                LocationWheelAdapter<String> adapter = new LocationWheelAdapter<>
                        (ProfileModifyFragment.this, getActivity(), provinces);
                provinceWheel.setViewAdapter(adapter);
                int currentProvinceIndex = 0;
                for (int i = 0; i < provinces.length; i++) {
                    if (provinces[i].equals(currentProvince)) {
                        currentProvinceIndex = i;
                        break;
                    }
                }
                provinceWheel.setCurrentItem(currentProvinceIndex);
                // Passing the current city preselects it in the city wheel; a city not found in
                // the list falls back to the middle item.
                populateCityWheel(cityWheel, currentProvinceIndex, currentCity);
                provinceWheel.addChangingListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        // Changes that happen while a drag is in progress are ignored here; the
                        // scroll-finished listener below catches up once the drag ends.
                        if (!scrolling) {
                            refreshCityWheel(cityWheel, newValue);
                        }
                    }
                });
                // the city wheel is refreshed once the province wheel stops scrolling
                provinceWheel.addScrollingListener(new OnWheelScrollListener() {
                    @Override
                    public void onScrollingStarted(WheelView wheel) {
                        scrolling = true;
                    }

                    @Override
                    public void onScrollingFinished(WheelView wheel) {
                        scrolling = false;
                        // The city wheel is rebuilt for the province where scrolling stopped, and
                        // with no city to keep it lands on the middle item.
                        refreshCityWheel(cityWheel, provinceWheel.getCurrentItem());
                    }
                });
                DialogUtils.builder(getActivity())
                        .a(R.string.cityDialogTitle)
                        .a(layout, true)
                        .g(R.string.ok)
                        .m(R.string.cancel)
                        .a(new com.afollestad.materialdialogs.h() {
                            @Override
                            public void b(com.afollestad.materialdialogs.f dialog) {
                                super.b(dialog);
                                // Names are read back from the wheels' adapters rather than from
                                // the label, then turned into codes by the city data manager.
                                String province = ((LocationWheelAdapter<String>) provinceWheel
                                        .getViewAdapter()).getItem(provinceWheel.getCurrentItem()).toString();
                                String city = ((LocationWheelAdapter<String>) cityWheel.getViewAdapter()).
                                        getItem(cityWheel.getCurrentItem()).toString();
                                provinceCode = CityDataManager.getInstance(getActivity()).getProvinceCode(province);
                                cityCode = CityDataManager.getInstance(getActivity()).getCityCode(province, city);
                                // The chosen name must appear in the city list for the resolved
                                // province code. Otherwise neither the label nor the copy changes
                                // and no save happens, so a city name from another province's list
                                // is never stored.
                                boolean cityFound = false;
                                for (String c : CityDataManager.getInstance(getActivity()).getCityNames(provinceCode)) {
                                    if (city.equals(c)) {
                                        cityFound = true;
                                        break;
                                    }
                                }
                                if (cityFound) {
                                    locationView.setText(province + " " + city);
                                    profile.setProvince(provinceCode);
                                    profile.setCity(cityCode);
                                    saveIfChanged();
                                }
                            }
                        })
                        .c();
            }

        });
        descView = (TextView) root.findViewById(R.id.profileModifyDesc);
        if (profile.getSignature() != null) {
            // Line breaks are stripped for display. The signature editor is seeded from this
            // label, so it also starts without line breaks.
            descView.setText(profile.getSignature().replaceAll("\\n", ""));
        } else {
            descView.setText("");
        }
        ((View) descView.getParent()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtils.log("m156");
                Bundle b = new Bundle();
                // The editor gets the displayed text, a maximum length from resources, a hint, a
                // title and allowCL set to false.
                b.putString("content", descView.getText().toString());
                b.putInt("maxCount", getResources().getInteger(R.integer.profileSignMaxCount));
                b.putString("hint", getString(R.string.profileModifyDescHint2));
                b.putString("title", getString(R.string.headerTitleModifyUserSign));
                b.putBoolean("allowCL", false);
                signatureFragment = (TextEditFragment) Fragment.instantiate(getActivity(),
                        TextEditFragment.class.getName(), b);
                ((ProfileModifyActivity) getActivity()).setEditFragment(signatureFragment);
                ((ProfileModifyActivity) getActivity()).
                        showPage(3);
                ((BaseActivity2) getActivity()).invalidateOptionsMenu();
            }
        });
        birthdayView = (TextView) root.findViewById(R.id.profileModifyBirthday);
        // An unset birthday shows the "not set" text. Otherwise the date is shown unpadded with
        // the month shifted from Calendar's 0-based value, so 5 March 1992 displays as "1992-3-5".
        if (profile.getBirthday() == Profile.BIRTHDAY_NOTSET_VALUE) {
            birthdayView.setText(R.string.notSet);
        } else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(profile.getBirthday());
            birthdayView.setText(String.format("%d-%d-%d", c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
        }
        root.findViewById(R.id.profileModifyBirthdayContainer).setOnClickListener(new View
                .OnClickListener() {

            @Override
            public void onClick(View v) {
                // This calendar first supplies the initial picker date and is then reused to build
                // the minimum date.
                Calendar last = Calendar.getInstance();
                last.setTimeInMillis(profile.getBirthday());
                final DatePicker picker = new DatePicker(getActivity());
                // setCalendarViewShown exists only from API 11, so older devices keep the picker's
                // default layout.
                if (Build.VERSION.SDK_INT >= 11) {
                    picker.setCalendarViewShown(false);
                }
                // Blocking descendant focus keeps the picker's inner text fields from taking focus
                // and opening the keyboard, so dates change only through the spinners.
                picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                // An unset birthday opens the picker at 1 January 1990; otherwise it opens at the
                // stored date.
                if (profile.getBirthday() == Profile.BIRTHDAY_NOTSET_VALUE) {
                    picker.init(1990, 0, 1, null);
                } else {
                    picker.init(last.get(Calendar.YEAR), last.get(Calendar.MONTH),
                            last.get(Calendar.DAY_OF_MONTH), null);
                }
                if (Build.VERSION.SDK_INT >= 11) {
                    try {
                        // The minimum date is 1 January 1950 at local midnight. An
                        // IllegalArgumentException from setMinDate is printed, and the picker then
                        // keeps its default range.
                        last.set(1950, 0, 1, 0, 0, 0);
                        picker.setMinDate(last.getTimeInMillis());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                DialogUtils.builder(getActivity())
                        .a(com.afollestad.materialdialogs.f.b)
                        .a(picker, true)
                        .a(R.string.pleaseDoChoice)
                        .g(R.string.ok)
                        .m(R.string.cancel)
                        .a(new com.afollestad.materialdialogs.h() {
                            @Override
                            public void b(com.afollestad.materialdialogs.f dialog) {
                                super.b(dialog);
                                // Calendar.getInstance starts at the current moment and set(year,
                                // month, day) leaves the time of day untouched, so the stored
                                // milliseconds carry the time at which the dialog was confirmed.
                                int year = picker.getYear();
                                int month = picker.getMonth();
                                int dayOfMonth = picker.getDayOfMonth();
                                Calendar c = Calendar.getInstance();
                                c.set(year, month, dayOfMonth);
                                profile.setBirthday(c.getTimeInMillis());
                                // The label is built from the picker fields, with the month
                                // shifted by one as in the initial display.
                                birthdayView.setText(String.format("%d-%d-%d", year, month + 1,
                                        dayOfMonth));
                                saveIfChanged();
                            }
                        })
                        .c();
            }

        });
        return root;
    }

    /**
     * Passing null for the city makes populateCityWheel select the middle of the new list.
     */
    private void refreshCityWheel(WheelView wheel, int provinceIndex) {
        populateCityWheel(wheel, provinceIndex, null);
    }

    /**
     * A null argument is ignored, and an IOException on close is printed rather than thrown, so
     * the finally blocks that call this never replace an earlier exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新城市轮盘
     */
    final void populateCityWheel(WheelView cityWheel, int provinceIndex, String currentCity) {
        // The flow goes from province name to province code to city names. The wheel gets a new
        // adapter every call, so any earlier selection is discarded.
        String province = provinces[provinceIndex];
        int provinceCode = CityDataManager.getInstance(getActivity()).getProvinceCode(province);
        String[] cities = CityDataManager.getInstance(getActivity()).getCityNames(provinceCode);
        LocationWheelAdapter<String> adapter = new LocationWheelAdapter<>(this, getActivity(), cities);
        cityWheel.setViewAdapter(adapter);
        // The default is the middle item: 7 cities give index 3, 1 city gives 0 and an empty list
        // gives 0. A matching currentCity overrides it.
        int currentCityIndex = cities.length / 2;
        if (currentCity != null) {
            for (int i = 0; i < cities.length; i++) {
                if (currentCity.equals(cities[i])) {
                    currentCityIndex = i;
                    break;
                }
            }
        }
        cityWheel.setCurrentItem(currentCityIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing with null removes every pending callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null);
        if (imageUploadTask != null) {
            imageUploadTask.cancel(true);
        }
    }

    @Override
    protected void onImageCropped(Bitmap bitmap) {
        // A null bitmap is ignored. Otherwise any upload still in flight is cancelled, so only the
        // newest avatar is sent.
        super.onImageCropped(bitmap);
        if (bitmap != null) {
            if (imageUploadTask != null) {
                imageUploadTask.cancel(true);
            }
            // Upload type 1 is used for the avatar, matching pickType 1.
            imageUploadTask = new UploadImageTask(getActivity(), 1, new OnImageUploadedListener() {

                @Override
                public void onImageUploaded(String url, int points) {
                    int msg = R.string.uploadAvatarSuccess;
                    boolean ok = true;
                    // An empty returned URL counts as failure and leaves the avatar unchanged. On
                    // success the URL goes into the working copy and the face view redraws;
                    // saveIfChanged does not compare the avatar field.
                    if (StringUtils.isEmpty(url)) {
                        ok = false;
                        msg = R.string.uploadAvatarFailed;
                    } else {
                        profile.setAvatarUrl(url);
                        avatarView.setFace(profile.getAuthStatus(), profile.getAvatarUrl(),
                                profile.getUserType());
                    }
                    // The points line is appended only on success with points above zero; for
                    // example, 5 points adds a second line built from pointIncrease.
                    ToastUtils.show(getActivity(), getString(msg) + (ok && points > 0 ?
                            ("\n" + getString(R.string.pointIncrease, points)) : ""));
                }

            });
            imageUploadTask.start(bitmap);
        }
    }

    @Override
    protected void onImagePicked(Uri imageUri, int rotate) {
        // A null URI is ignored, and pickType values other than 1 and 2 do nothing.
        if (imageUri != null) {
            if (pickType == 1) {
                // For avatars with a rotation, the image is decoded within 640 by 640, rotated
                // about its centre and written back as JPEG at quality 75 to the file path of the
                // URI. Cropping then sees an upright image.
                if (rotate > 0) {
                    try {
                        Bitmap photo = NeteaseMusicUtils.decodeBitmap(640,
                                640, imageUri);
                        Matrix mtx = new Matrix();
                        mtx.setRotate(rotate, photo.getWidth() / 2.0f,
                                photo.getHeight() / 2.0f);
                        Bitmap temp = Bitmap.createBitmap(photo, 0, 0,
                                photo.getWidth(), photo.getHeight(), mtx,
                                true);

                        if (temp != null) {
                            // The URI's path is opened as a local file. If it cannot be opened, or
                            // decoding yields null and causes a NullPointerException, the error is
                            // printed and cropping goes ahead on the unrotated file.
                            FileOutputStream out = new FileOutputStream(imageUri.getPath());
                            try {
                                temp.compress(
                                        Bitmap.CompressFormat.JPEG,
                                        75,
                                        out);
                            } finally {
                                closeQuietly(out);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                // Cropping runs whether or not the rotation step succeeded.
                cropImage(imageUri);
            } else if (pickType == 2) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass decodes only the bounds, which fills outWidth and outHeight
                    // without allocating pixels.
                    options.inJustDecodeBounds = true;
                    InputStream boundsStream = getActivity().getContentResolver()
                                    .openInputStream(imageUri);
                    try {
                        BitmapFactory.decodeStream(boundsStream, null, options);
                    } finally {
                        closeQuietly(boundsStream);
                    }
                    int pictureHeight = options.outHeight;
                    int pictureWidth = options.outWidth;
                    // Rotation is applied after decoding, so for 90 or 270 degrees the width and
                    // height are swapped to compare the upright size with the target.
                    if ((rotate == 90 || rotate == 270)) {
                        pictureHeight = options.outWidth;
                        pictureWidth = options.outHeight;
                    }
                    // The target height comes from getBackgroundHeight, and the target width is
                    // the screen width but never below 640.
                    float pictureBestHeight = getBackgroundHeight();
                    int pictureBestWidth = 640;
                    if (screenWidth >= 640) {
                        pictureBestWidth = screenWidth;
                    }
                    // Both ratios are floored and the smaller one becomes the sample size, so
                    // neither side drops below its target. For a 3000 wide by 2000 high picture
                    // with targets 1080 by 500, wRatio is 2 and hRatio is 4, so the image is
                    // sampled by 2 to 1500 by 1000. If neither ratio exceeds 1, the sample size is
                    // left at its default.
                    int hRatio = (int) Math.floor((float) pictureHeight / (float)
                            pictureBestHeight);
                    int wRatio = (int) Math.floor((float) pictureWidth / (float) pictureBestWidth);
                    Log.d(TAG, "hRatio:" + hRatio + "  wRatio:" + wRatio + "," + pictureHeight +
                            "," + pictureWidth);
                    if (hRatio > 1 || wRatio > 1) {
                        if (hRatio > wRatio) {
                            options.inSampleSize = wRatio;
                        } else {
                            options.inSampleSize = hRatio;
                        }
                    }
                    options.inJustDecodeBounds = false;
                    // The bounds pass consumed the first stream, so a new stream is opened for the
                    // real decode.
                    InputStream photoStream = getActivity().getContentResolver()
                            .openInputStream(imageUri);
                    Bitmap photo;
                    try {
                        photo = BitmapFactory.decodeStream(photoStream, null, options);
                    } finally {
                        closeQuietly(photoStream);
                    }
                    // A failed decode shows the failure toast and stops before any upload is
                    // started.
                    if (photo == null) {
                        ToastUtils.show(getActivity(), R.string.operatFail);
                        return;
                    }
                    Log.d(TAG, ">>>" + photo.getWidth() + "," + photo.getHeight());
                    if (rotate > 0) {
                        Matrix mtx = new Matrix();
                        mtx.setRotate(rotate, photo.getWidth() / 2.0f,
                                photo.getHeight() / 2.0f);
                        Bitmap temp = Bitmap.createBitmap(photo, 0, 0,
                                photo.getWidth(), photo.getHeight(), mtx,
                                true);
                        // The rotated bitmap is used only when createBitmap returned a new
                        // non-null instance; otherwise the unrotated photo is kept.
                        if (temp != null && temp != photo) {
                            photo = temp;
                        }
                    }
                    Log.d(TAG, ">>>>>" + photo.getWidth() + "," + photo.getHeight());
                    // Any upload still in flight, whether avatar or background, is cancelled
                    // before this one starts.
                    if (imageUploadTask != null) {
                        imageUploadTask.cancel(true);
                    }
                    // Upload type 2 is used for the background. Unlike the avatar path, only a
                    // toast reports the result, and the points line appears only on success with
                    // points above zero.
                    imageUploadTask = new UploadImageTask(getActivity(), 2, new OnImageUploadedListener() {

                        @Override
                        public void onImageUploaded(String url, int points) {
                            boolean ok;
                            int msg = R.string.uploadBgFailed;
                            ok = false;
                            if (StringUtils.isNotEmpty(url)) {
                                ok = true;
                                msg = R.string.uploadBgSuccess;
                            }
                            ToastUtils.show(getActivity(), getString(msg) + (ok && points > 0 ?
                                    ("\n" + getString(R.string.pointIncrease, points)) : ""));
                        }

                    });
                    imageUploadTask.start(photo);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ToastUtils.show(getActivity(), R.string.operatFail);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    ToastUtils.show(getActivity(), R.string.operatFail);
                }
            }
        }
    }

}
