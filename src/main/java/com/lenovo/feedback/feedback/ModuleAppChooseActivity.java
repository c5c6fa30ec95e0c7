/*
 * Lists the modules whose type differs from the first module's type, and turns a tapped row into a
 * FeedbackActivity launch. That launch carries the row's moduleType plus the screenshot URI and
 * app-version extras this screen received. onCreate calls initExtras, prepareData, findViews,
 * setListeners and setViews in that order: the adapter built in setListeners reads the moduleList
 * that prepareData fills, and the click handler forwards the fields that initExtras stored. The
 * static moduleList can be the same object as ModuleTypeActivity.allModules, so refilling it here
 * also changes that list.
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
import com.lenovo.feedback.util.FileUtil;
import com.lenovo.feedback.util.Logger;
import com.lenovo.music.R;

import java.io.File;
import java.util.List;

public class ModuleAppChooseActivity extends BaseActivity {

  private View rootView;
  private ListView moduleListView;
  private ImageView backButton;

  /**
   * Static, so it outlives instances; once the else branch of prepareData has run, it is the same
   * list object as ModuleTypeActivity.allModules, and every clear or add here acts on that list
   * too.
   */
  private static List<ModuleBean> moduleList;
  private Uri dataUri;
  private String pkgName;
  private String appName;
  private int versionCode;
  private String versionName;
  private String updateTime;
  private String versionType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityStack.register(this);
    super.configTheme();

    Logger.debug(getClass(), "进入模块类型选择界面ModuleAppChooseActivity");
    rootView = getLayoutInflater().inflate(R.layout.fb_activity_module_type,
        null);
    setContentView(rootView);
    super.configActionBar();

    // Kept in the application's activity list until onDestroy removes it.
    mFeedbackApplication.getActivities().add(this);
    initExtras();
    prepareData();
    findViews();
    setListeners();
    setViews();
  }

  @Override protected void prepareData() {
    super.prepareData();
    // With a list already present, it is rebuilt from the external-storage JSON file or the
    // built-in defaults; with a null or empty list, the list ModuleTypeActivity built is borrowed
    // instead.
    if (moduleList != null && moduleList.size() != 0) {
      List<ModuleBean> remoteModules = null;

      // read the module list cached on the sd card
      try {
        File file = new File(Environment.getExternalStorageDirectory(),
            ModuleTypeActivity.MODULE_TYPE_JSON_FILE);
        // A missing file leaves remoteModules null, so the defaults below are used.
        if (!file.exists()) {
          Logger.debug(getClass(), "MODULE_TYPE_JSON_FILE is not exist");
        } else {
          String jsonStr = FileUtil.readFile(file);
          remoteModules = BugTypeManager.getInstance(mContext)
              .parseModules(jsonStr);
        }
      } catch (Exception e) {
        // Any read or parse failure also falls through to the defaults.
        Logger.error(getClass(), "read sdCard MODULE_TYPE_JSON_FILE Exception", e);
        remoteModules = null;
      }
      // 如果遥控模块系列表获取不到，则采用硬编码的模块系列
      if (remoteModules == null || remoteModules.size() == 0) {
        remoteModules = BugTypeManager.getInstance(mContext)
            .getDefaultModules();
      }

      if (remoteModules != null && remoteModules.size() > 0) {
        // The first type seen becomes the reference and only modules of a different type are kept;
        // for module types [A, A, B, C] the list becomes [B, C], the same split ModuleTypeActivity
        // puts into allModules.
        String flagequipmenttype = "";
        // Clearing first prevents duplicates on repeated visits; while the lists are aliased, this
        // also empties ModuleTypeActivity.allModules until the loop refills it.
        moduleList.clear();
        for (ModuleBean module1 : remoteModules) {
          if (TextUtils.isEmpty(flagequipmenttype)) {
            flagequipmenttype = module1.type;
          }

          if (!module1.type.equals(flagequipmenttype)) {
            moduleList.add(module1);
          }
        }
      }
    } else {
      // Aliasing, not copying: later changes to either name affect both.
      moduleList = ModuleTypeActivity.allModules;
    }
  }

  @Override protected void initExtras() {
    super.initExtras();
    Intent intent = getIntent();
    dataUri = intent.getData();
    pkgName = getIntent().getStringExtra("pkgname");
    appName = getIntent().getStringExtra("appName");
    // -1 stands in when the caller sent no version_code, and it is forwarded unchanged.
    versionCode = getIntent().getIntExtra("version_code", -1);
    versionName = getIntent().getStringExtra("version_name");
    updateTime = getIntent().getStringExtra("update_time");
    versionType = getIntent().getStringExtra("version_type");
  }

  @Override
  protected void findViews() {
    super.findViews();
    moduleListView = (ListView) findViewById(R.id.moduleListView);
    backButton = (ImageView) findViewById(R.id.back);
  }

  @Override protected void setListeners() {
    super.setListeners();
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // The adapter keeps a reference to moduleList, so prepareData must already have filled it.
    moduleListView.setAdapter(new MyGridViewAdapter(this, moduleList));
    moduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        Logger.debug(getClass(), "onClickFeedbackItem:" + position);
        try {
          // Adapter positions map one-to-one onto moduleList, which the adapter shows in order.
          ModuleBean bugModuleType = moduleList.get(position);
          Intent intent = new Intent(ModuleAppChooseActivity.this,
              FeedbackActivity.class);
          // Extras use the same keys ModuleTypeActivity sends for its own rows, so
          // FeedbackActivity gets one format from either screen.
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
        } catch (Exception e) {
          // A failed launch is only logged, and the tap has no visible effect.
          Logger.error(getClass(), "onClickFeedbackItem", e);
        }
      }
    });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    Logger.debug(getClass(), "onDestroy()");
    mFeedbackApplication.getActivities().remove(this);
  }

  @Override protected void setViews() {
    super.setViews();
    setTitle(R.string.fb_choose_module_app);
    // Unlike the first-level ModuleTypeActivity, this screen shows a back button; the back
    // ImageView also finishes the activity.
    super.showBackButton();
  }

  /**
   * Read-only adapter over the list passed in; the Context argument is unused and rows inflate
   * through the activity's mContext.
   */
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
      // New rows are inflated and their TextView cached in a ViewHolder tag, so recycled rows skip
      // the findViewById lookup.
      if (convertView == null) {
        convertView = LinearLayout.inflate(mContext,
            R.layout.fb_module_gridview_item, null);

        viewHolder = new ViewHolder();
        viewHolder.nameView = (TextView) convertView.findViewById(
            R.id.moduleNameTv);

        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }

      ModuleBean module = (ModuleBean) getItem(position);
      viewHolder.nameView.setText(module.name);
      return convertView;
    }

    private class ViewHolder {
      TextView nameView;
    }
  }
}
