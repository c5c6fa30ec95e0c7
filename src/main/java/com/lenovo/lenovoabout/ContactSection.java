/*
 * Fills the contact rows of the about screen from AboutConfig and sets up one summary row,
 * contactItem, that stands in for them. The constructor takes the six channel rows, the summary
 * row and the config from the activity. bind then hides each channel row whose config value is
 * empty, and picks a displayMode from which values are present. It makes contactItem copy the
 * single present row, or open the activity's contact list when two or more are present.
 * displayMode is shared between bind and the click listener, so a tap acts on the mode set by the
 * latest bind.
 */
package com.lenovo.lenovoabout;

import android.text.TextUtils;
import android.view.View;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.ui.AboutPresenter;
import com.lenovo.lenovoabout.ui.ListItemView;
import com.lenovo.lenovoabout.utils.TalkbackHelper;
import com.lenovo.music.R;

public class ContactSection implements AboutPresenter {

    ListItemView qqGroupItem;
    ListItemView weiboItem;
    ListItemView emailItem;
    ListItemView websiteItem;
    ListItemView contactItem;
    ListItemView weixinItem;
    ListItemView bbsItem;

    LenovoAboutActivity activity;
    AboutConfig aboutConfig;
    TalkbackHelper talkbackHelper;

    /**
     * Set by bind: 0 when every value is empty, 1 only email, 2 only weibo, 3 only QQGroup, 4 only
     * website, 5 only weixin, 6 only bbs, and 7 when two or more values are present.
     */
    int displayMode = 0;

    public ContactSection(LenovoAboutActivity activity) {
        this.activity = activity;
        this.aboutConfig = activity.mAboutConfig;
        qqGroupItem = activity.tivQQGroup;
        weiboItem = activity.tivSina;
        emailItem = activity.tivEmail;
        contactItem = activity.tivContact;
        websiteItem = activity.tivWebsite;
        weixinItem = activity.tivWeixin;
        bbsItem = activity.tivBBS;
        talkbackHelper = new TalkbackHelper(activity);
    }

    /**
     * Shows the row with summary as its text, or removes it from the layout when summary is null
     * or empty; countVisibleItems later counts rows by exactly this visibility.
     */
    void updateItem(ListItemView listItemView, String summary) {
        if (TextUtils.isEmpty(summary)) {
            listItemView.setVisibility(View.GONE);
        } else {
            listItemView.setVisibility(View.VISIBLE);
            listItemView.setSummary(summary);
            listItemView.setSummaryVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bind() {
        String email = aboutConfig.getEmail();
        String weibo = aboutConfig.getWeibo();
        String QQGroup = aboutConfig.getQQGroup();
        String website = aboutConfig.getWebSite();
        String weixin = aboutConfig.getWeixin();
        String bbs = aboutConfig.getBBS();
     
        // Every channel row is updated before the mode is chosen, so the rows' visibility already
        // matches the config when contactItem copies one of them.
        updateItem(emailItem, email);
        updateItem(qqGroupItem, QQGroup);
        updateItem(weiboItem, weibo);
        updateItem(websiteItem, website);
        updateItem(weixinItem, weixin);
        updateItem(bbsItem, bbs);

        // Each single-value branch requires the other five values to be empty. For example, only
        // website set gives 4. Email plus bbs fails every single-value test: email blocks every
        // branch but the email one, and bbs blocks that. The result falls through to 7.
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(weibo)
        		&& TextUtils.isEmpty(QQGroup) && TextUtils.isEmpty(website)
        		&& TextUtils.isEmpty(weixin) && TextUtils.isEmpty(bbs)) { //都为空
            displayMode = 0;
        } else if (TextUtils.isEmpty(email) && TextUtils.isEmpty(weibo)
        		&& TextUtils.isEmpty(website) && TextUtils.isEmpty(weixin)
        		&& TextUtils.isEmpty(bbs)) { //QQ不为空
            displayMode = 3;
        } else if (TextUtils.isEmpty(QQGroup) && TextUtils.isEmpty(weibo)
        		&& TextUtils.isEmpty(website) && TextUtils.isEmpty(weixin)
        		&& TextUtils.isEmpty(bbs)) { //email不为空
            displayMode = 1;
        } else if (TextUtils.isEmpty(email) && TextUtils.isEmpty(QQGroup) 
        		&& TextUtils.isEmpty(website) && TextUtils.isEmpty(weixin)
        		&& TextUtils.isEmpty(bbs)) {  //weibo不为空
            displayMode = 2;
        } else if (TextUtils.isEmpty(email) && TextUtils.isEmpty(QQGroup) 
        		&& TextUtils.isEmpty(weibo) && TextUtils.isEmpty(weixin)
        		&& TextUtils.isEmpty(bbs)) {  //website不为空
            displayMode = 4;
        } else if (TextUtils.isEmpty(email) && TextUtils.isEmpty(QQGroup) 
        		&& TextUtils.isEmpty(weibo) && TextUtils.isEmpty(website)
        		&& TextUtils.isEmpty(bbs)) {  //weixin不为空
            displayMode = 5;
        } else if (TextUtils.isEmpty(email) && TextUtils.isEmpty(QQGroup) 
        		&& TextUtils.isEmpty(weibo) && TextUtils.isEmpty(weixin)
        		&& TextUtils.isEmpty(website)) {  //BBS不为空
            displayMode = 6;	
        } else {//至少有2个不为空
            displayMode = 7;
        }

        // Mode 7 matches no case, so contactItem's own content is left unchanged; only mode 3 also
        // hides the arrow on the copied row.
        switch (displayMode) {
            case 0:
                contactItem.setVisibility(View.GONE);
                break;
            case 1:
                contactItem.copy(emailItem);
                break;
            case 2:
                contactItem.copy(weiboItem);
                break;
            case 3:
                contactItem.copy(qqGroupItem);
                contactItem.setArrowVisibility(View.INVISIBLE);
                break;
            case 4:
                contactItem.copy(websiteItem);
                break;
            case 5:
                contactItem.copy(weixinItem);
                break;
            case 6:
                contactItem.copy(bbsItem);
                break;
            default:
                break;
        }

        contactItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String words;
                // On tablet landscape the spoken text gives how many channel rows are visible,
                // e.g. three visible rows turn "num" in the string into "3"; otherwise a fixed
                // contacts label is spoken.
                boolean tablet_land = activity.getResources().getBoolean(R.bool.ab_tablet_land);
                if (tablet_land) {                    
                    words = activity.getResources()
                            .getString(R.string.ab_cvaa_show_items)
                            .replace("num", String.valueOf(countVisibleItems()));
                } else {
                    words = activity.getResources().getString(
                            R.string.ab_contacts);
                }

                talkbackHelper.say(words);

                // Single-value modes forward the tap to the matching channel row so that row's own
                // click handling runs; mode 7 opens the contact list, and mode 0 does nothing.
                switch (displayMode) {
                    case 1:
                        emailItem.performClick();
                        break;
                    case 2:
                        weiboItem.performClick();
                        break;
                    case 3:
                        qqGroupItem.performClick();
                        break;
                    case 4:
                        websiteItem.performClick();
                        break;
                    case 5:
                        weixinItem.performClick();
                        break;
                    case 6:
                        bbsItem.performClick();
                        break;
                    case 7:
                        activity.displayList(LenovoAboutActivity.LIST_INDEX_CONTACT);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Counts the six channel rows that are currently VISIBLE, which after bind equals the number
     * of non-empty config values; contactItem itself is not counted.
     */
    public int countVisibleItems() {
        int num = 0;
        ListItemView[] itemViews = new ListItemView[] {
                qqGroupItem, weiboItem,
                emailItem, websiteItem, weixinItem, bbsItem
        };

        for (ListItemView listItemView : itemViews) {
            if (listItemView.getVisibility() == View.VISIBLE) {
                num++;
            }
        }
        return num;
    }

    @Override
    public void release() {

    }
}
