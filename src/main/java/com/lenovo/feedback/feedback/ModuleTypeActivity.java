/*
 * Shows the first-level feedback module choice: modules that share the first module's type,
 * followed by a final "specific app" row that opens ModuleAppChooseActivity for the rest. Module
 * data comes from a JSON file in external storage, with BugTypeManager's built-in list as the
 * fallback. prepareData splits it into displayModules, shown here, and the static allModules,
 * which ModuleAppChooseActivity reads. prepareData also starts an HTTP fetch, and onResult
 * rewrites the cached file when the fetched version differs, so a newer list appears on a later
 * visit rather than the current one. The list and its listeners are only set up after
 * DialogHelper.confirmIfCmcc calls onConfirm.
 */
package com.lenovo.feedback.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.feedback.BaseActivity;
import com.lenovo.feedback.ThemeConfig;
import com.lenovo.feedback.model.ModuleBean;
import com.lenovo.feedback.app.ActivityStack;
import com.lenovo.feedback.helper.DialogHelper;
import com.lenovo.feedback.http.HttpRequestManager;
import com.lenovo.feedback.http.HttpResultListener;
import com.lenovo.feedback.util.FileUtil;
import com.lenovo.feedback.util.Logger;
import com.lenovo.music.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModuleTypeActivity extends BaseActivity implements HttpResultListener {
  /**
   * Leading-dot file name in the external storage root, read by both this activity and
   * ModuleAppChooseActivity.
   */
  public static final String MODULE_TYPE_JSON_FILE = ".modules.json";

  private ListView moduleListView;
  /**
   * Static, so ModuleAppChooseActivity can read the modules this screen did not display.
   */
  public static List<ModuleBean> allModules = new ArrayList<ModuleBean>();
  /**
   * Kept after prepareData so onResult can compare the version of its first module with the
   * fetched one.
   */
  private List<ModuleBean> remoteModules = null;
  /**
   * When it is filled, its last entry is always the synthetic "specific app" row added in
   * prepareData.
   */
  private List<ModuleBean> displayModules = new ArrayList<ModuleBean>();

  private Uri dataUri;
  private String pkgName;
  private String appName;
  private int versionCode;
  private String versionName;
  private String updateTime;
  private String versionType;
  private HttpRequestManager moduleLoader;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityStack.register(this);
    // Stored in the static ThemeConfig.theme so every later intent from both activities can
    // forward the same theme.
    ThemeConfig.theme = getIntent().getStringExtra(
        "theme");
    super.configTheme();

    Logger.debug(getClass(), "进入模块类型选择界面ModuleTypeActivity");
    setContentView(R.layout.fb_activity_module_type);
    super.configActionBar();

    mFeedbackApplication.getActivities().add(this);
    moduleLoader = HttpRequestManager.getInstance();

    initExtras();
    DialogHelper helper = new DialogHelper(mContext);
    // prepareData, findViews and setListeners run only from onConfirm; after onCancel the list has
    // no adapter and no fetch starts, while setViews below still sets the title.
    helper.confirmIfCmcc("isNoWarnFlowModuleType", new DialogHelper.ChoiceListener() {

      @Override
      public void onConfirm() {
        prepareData();
        findViews();
        setListeners();
      }

      @Override
      public void onCancel() {

      }
    });
    setViews();
  }

  @Override protected void prepareData() {
    super.prepareData();
    try {
      File file = new File(Environment.getExternalStorageDirectory(),
          MODULE_TYPE_JSON_FILE);
      // A missing file or any exception below leaves remoteModules null, which selects the
      // defaults.
      if (!file.exists()) {
        Logger.debug(getClass(), "MODULE_TYPE_JSON_FILE is not exist");
        remoteModules = null;
      } else {
        String jsonStr = FileUtil.readFile(file);
        remoteModules = BugTypeManager.getInstance(mContext).parseModules(jsonStr);
      }
    } catch (Exception e) {
      Logger.error(getClass(), "read sdCard MODULE_TYPE_JSON_FILE Exception", e);
      remoteModules = null;
    }

    // 如果遥控模块系列表获取不到，则采用硬编码的模块系列
    if (remoteModules == null || remoteModules.size() == 0) {
      remoteModules = BugTypeManager.getInstance(mContext).getDefaultModules();
    }
    // If both sources yield nothing, neither list is cleared, so displayModules stays empty with
    // no "specific app" row and allModules keeps whatever an earlier run left.
    if (remoteModules != null && remoteModules.size() > 0) {
      // The first type seen is the reference: for module types [A, A, B, C], displayModules
      // becomes [A1, A2, specific app] and allModules becomes [B, C].
      String flagequipmenttype = "";
      allModules.clear();
      displayModules.clear();
      for (ModuleBean module1 : remoteModules) {
        if (TextUtils.isEmpty(flagequipmenttype)) {
          flagequipmenttype = module1.type;
        }

        if (module1.type.equals(flagequipmenttype)) {
          displayModules.add(module1);
        } else {
          allModules.add(module1);
        }
      }
      // Only its name is set, and the adapter reads nothing else; tapping it goes to
      // ModuleAppChooseActivity, so its moduleType is never used.
      ModuleBean module = new ModuleBean();
      module.name = getString(R.string.fb_specific_app);
      displayModules.add(module);
    }
    // Started on every prepareData; the reply arrives in onResult, which affects only the cached
    // file and not the lists already built.
    moduleLoader.getAsync("http://feedback.example/feedbackWeb/script/module.txt",
        ModuleTypeActivity.this);
  }

  @Override protected void initExtras() {
    super.initExtras();
    dataUri = getIntent().getData();
    pkgName = getIntent().getStringExtra("pkgname");
    appName = getIntent().getStringExtra("appName");
    // -1 when the caller sent no version_code.
    versionCode = getIntent().getIntExtra("version_code", -1);
    versionName = getIntent().getStringExtra("version_name");
    updateTime = getIntent().getStringExtra("update_time");
    versionType = getIntent().getStringExtra("version_type");
  }

  @Override protected void findViews() {
    super.findViews();
    moduleListView = (ListView) findViewById(R.id.moduleListView);
  }

  @Override protected void setListeners() {
    super.setListeners();
    moduleListView.setAdapter(new MyGridViewAdapter(this, displayModules));

    moduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        Logger.debug(getClass(), "onClickFeedbackItem:" + position);
        try {
          // The last position is always the synthetic row; with three rows, position 2 opens
          // ModuleAppChooseActivity.
          if (position == displayModules.size() - 1) {
            // 点击了指定应用
            Intent intent = new Intent(ModuleTypeActivity.this,
                ModuleAppChooseActivity.class);
            // No bugModuleType is sent here, because the next screen picks the module; the
            // remaining extras are passed through for it to forward.
            intent.putExtra("theme", ThemeConfig.theme);
            intent.setDataAndType(dataUri, "image/*");
            intent.putExtra("pkgname", pkgName);
            intent.putExtra("appName", appName);
            intent.putExtra("version_code", versionCode);
            intent.putExtra("version_name", versionName);
            intent.putExtra("update_time", updateTime);
            intent.putExtra("version_type", versionType);
            startActivity(intent);
          } else {
            // Every other row goes straight to FeedbackActivity with the module's moduleType.
            ModuleBean bugModuleType = displayModules.get(position);
            Intent intent = new Intent(ModuleTypeActivity.this,
                FeedbackActivity.class);
            intent.putExtra("bugModuleType", bugModuleType.moduleType);
            intent.putExtra("entry", "about");
            intent.putExtra("theme", ThemeConfig.theme);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            intent.setDataAndType(dataUri, "image/*");
            intent.putExtra("pkgname", pkgName);
            intent.putExtra("appName", appName);
            intent.putExtra("version_code", versionCode);
            intent.putExtra("version_name", versionName);
            intent.putExtra("update_time", updateTime);
            intent.putExtra("version_type", versionType);
            startActivity(intent);
          }
        } catch (Exception e) {
          Logger.error(getClass(), "onClickFeedbackItem", e);
        }
      }
    });
  }

  @Override protected void setViews() {
    super.setViews();
    setTitle(R.string.fb_choose_module);
    // The back button is hidden on this first-level screen.
    super.hideBackButton();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    mFeedbackApplication.getActivities().remove(this);
  }

  @Override public void onResult(Integer resultCode, String url,
      String data) {
    // Only result code 0 is acted on; the three negative codes are ignored.
    switch ((int)resultCode) {
      case -2:
        break;
      case -1:
        break;
      case -3:
        break;

      case 0:
        // The file is written only when the fetched version is non-empty and differs from the
        // first loaded module's version; for example, old "3" and fetched "4" saves, while fetched
        // "3" or "" does not.
        if (remoteModules != null && remoteModules.size() > 0) {
          String oldVersion = remoteModules.get(0).version;
          String moduleversion = BugTypeManager.getInstance(mContext).parseVersion(
              data);
          if (!TextUtils.isEmpty(moduleversion)) {
            if (!moduleversion.equals(oldVersion)) {
              FileUtil.saveToFile(data, new File(Environment.getExternalStorageDirectory(),
                  MODULE_TYPE_JSON_FILE).getPath());
            }
          }
        }
        break;
    }
  }

  public class MyGridViewAdapter extends BaseAdapter {

    List<ModuleBean> modules;

    public MyGridViewAdapter(Context context, List<ModuleBean> moduleTypeList) {
      modules = moduleTypeList;
    }

    @Override
    public int getCount() {
      return modules.size();
    }

    @Override
    public Object getItem(int position) {
      return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      if (convertView == null) {
        convertView = LinearLayout.inflate(mContext,
            R.layout.fb_module_gridview_item, null);

        viewHolder = new ViewHolder();
        viewHolder.nameView = (TextView) convertView.findViewById(
            R.id.moduleNameTv);
        viewHolder.arrowView = (ImageView) convertView.findViewById(
            R.id.arrowImgView);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }

      ModuleBean module = (ModuleBean) getItem(position);
      // The arrow marks only the last, synthetic row; both branches set visibility, so a recycled
      // view never keeps a stale arrow. INVISIBLE keeps the arrow's space, so row text stays
      // aligned.
      if (position == getCount() - 1) {
        viewHolder.arrowView.setVisibility(View.VISIBLE);
      } else {
        viewHolder.arrowView.setVisibility(View.INVISIBLE);
      }
      viewHolder.nameView.setText(module.name);
      return convertView;
    }

    private class ViewHolder {
      TextView nameView;
      ImageView arrowView;
    }
  }
}
