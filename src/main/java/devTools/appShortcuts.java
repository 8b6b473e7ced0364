/*
 * Adds and removes home-screen launcher shortcuts that open the ShortCut activity for a given
 * business id. Both operations build the same launch intent, name and icon extras and differ only
 * in the broadcast action, so an uninstall can match a shortcut installed with the same caption,
 * id and icon. saveShortcut sends the uninstall broadcast before the install one. The icon comes
 * from a cached file under icon/<biz_id>, scaled to the screen density, with the app's own
 * drawable as fallback.
 */
package devTools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.biz.dataManagement.BizInfo;
import com.global.ShortCut;
import com.talnonor.R;

public class appShortcuts  extends Activity{
    /**
     * Context used for the intents, resources, image loader and broadcasts.
     */
    private Context pContext;
    public appShortcuts(Context pContext)
    {
        this.pContext = pContext;
    }


    public void saveShortcut(String caption, String biz_id)
    {
        saveShortcut(caption,biz_id, "");
    }

    /**
     * An empty icon means the current business's icon from BizInfo. Only the last path component
     * is kept, which is the file name looked up in the icon folder.
     */
    public void saveShortcut(String caption, String biz_id,String icon )
    {
        if (icon.equals(""))
         icon =   BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon();
        icon = appHelpers.getLastPathComponentFromString(icon);
        // Sending the uninstall for the same name and intent first lets a launcher that honours
        // that action replace an existing shortcut rather than add a second one.
        deleteShortcut(caption, biz_id,icon);
        Intent shortcutIntent = new Intent(pContext, ShortCut.class);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.putExtra("biz_id", biz_id);
        shortcutIntent.putExtra("push_id","0");

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, caption);
        myImageLoader iml = new myImageLoader(pContext);
        Bitmap icn = null;
        try {
       // Loads the icon at 144x144 from icon/<biz_id>; if loading throws, the app icon resource is
       // attached instead.
       icn = iml.getBitmapFromFolder(icon, String.format("icon/%s",biz_id),144,144);
        } catch(Exception e)
        {
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(pContext,R.drawable.icon));
        }

            // Picks the launcher icon size in pixels from densityDpi; any density not listed keeps
            // 36. For example, 160 dpi on a screen 1280 pixels wide gives 72, and 320 dpi gives
            // 96.
            if (icn != null) {

                DisplayMetrics metrics = pContext.getResources().getDisplayMetrics();
                int mDensity = metrics.densityDpi;
                int mWidth = metrics.widthPixels;
                int iconSize = 36;
                switch (mDensity)
                {
                    case 120:
                        iconSize = 36;
                        break;
                    case 160:
                        iconSize = 48;
                        if (mWidth >= 800)
                            iconSize = 72;
                        break;
                    case 213:
                    case 240:
                        iconSize = 72;
                        break;
                    case 320:
                        iconSize = 96;
                        break;
                    case 400:
                    case 420:
                    case 480:
                        iconSize = 144;
                        break;
                    case 560 :
                    case 640 :
                        iconSize = 144;
                        break;
                }


               Bitmap icon2 = Bitmap.createScaledBitmap(icn, iconSize, iconSize, true);

                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon2);
            }
            else
            {
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(pContext,R.drawable.icon));
            }


        // Handled by launchers that listen for this action; sendBroadcast returns nothing, so
        // whether a shortcut was added is not known here.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        pContext.sendBroadcast(addIntent);
    }


    public void deleteShortcut(String shortcutClass, String  invite)
    {
        deleteShortcut(shortcutClass, invite, "");
    }

    /**
     * Builds the same intent, name and icon extras as saveShortcut so the launcher can match the
     * shortcut to remove; an empty icon again means the business's icon.
     */
    public void deleteShortcut(String shortcutClass, String  invite, String icon)
    {
        if (icon.equals(""))
            icon =   BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon();
        Intent shortcutIntent = new Intent(pContext,ShortCut.class);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.putExtra("biz_id", invite);
        shortcutIntent.putExtra("push_id","0");
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutClass);
        myImageLoader iml = new myImageLoader(pContext);
        Bitmap icn = null;
        try {
            icn = iml.getBitmapFromFolder(icon, String.format("icon/%s",invite),144,144);
        } catch(Exception e)
        {
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(pContext,R.drawable.icon));
        }

        if (icn != null) {

            DisplayMetrics metrics = pContext.getResources().getDisplayMetrics();
            int mDensity = metrics.densityDpi;
            int iconSize = 36;
            switch (mDensity)
            {
                case 120:
                    iconSize = 36;
                    break;
                case 160:
                    iconSize = 48;
                    if (metrics.widthPixels >= 800)
                        iconSize = 72;
                    break;
                case 213:
                case 240:
                    iconSize = 72;
                    break;
                case 320:
                    iconSize = 96;
                    break;
                case 400:
                case 420:
                case 480:
                case 560 :
                case 640 :
                    iconSize = 144;
                    break;
            }

            Bitmap icon2 = Bitmap.createScaledBitmap(icn, iconSize, iconSize, true);

            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon2);
        }
        else
        {
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(pContext,R.drawable.icon));
        }


        // Same extras as an install, sent with the uninstall action.
        addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        pContext.sendBroadcast(addIntent);
    }



}
