/*
 * Holds static sticker catalogue data as parallel arrays indexed together. Key i in stickerResKeys
 * pairs with stickerUrls[i], stickerLabels[i] and stickerIconIds[i]. matchesUrl and urlForKey find
 * a key by linear scan and use its index into stickerUrls. The built-in lipstick sticker has its
 * own parallel raw-id, zip-path and key arrays. Every value is computed in static initializers, so
 * the application context must be available when the class is first touched.
 */
package unnamed;

import android.text.TextUtils;

import camera.photo.beauty.editor.R;

import com.module.AppApplication;
import com.snail.utilsdk.ConfigUtils;

public class StickerConfig {
    /**
     * Built from the app context; the lipstick zip path is this directory plus "/lipsticks.zip".
     */
    public static final String stickerDirectory= com.library.utils.StorageUtils.getDir(AppApplication.getAppContext(),".sticker");
    public static final int[] stickerRawIds=new int[]{R.raw.lipsticks};
    public static final String [] stickerZipNames=new String[]{(stickerDirectory + "/" + "lipsticks"
          +".zip")};
    public static final String [] lipstickResKeys= new String[]{"editor.beauty.photo.res.sticker.lipsticks"};


    /**
     * The host and folder of the sticker pack downloads, from the app config ("sticker_cdn").
     */
    private static final String stickerCdn = ConfigUtils.getConfig(AppApplication.getAppContext()).optString("sticker_cdn");

    /**
     * Each URL joins the configured prefix directly to a relative path with no separator added, so
     * the config value has to supply any trailing separator.
     */
    public static final String [] stickerUrls= new String[]{stickerCdn + "20190621/abf6b404ce5643279a3cdfde7c0c8b63.zip",
           stickerCdn + "20190621/5444cff8f4e24d56891b4860468b7f05.zip",
            stickerCdn + "20190624/9e39f80bd0124fa28c097c60ac0a4cad.zip",
            stickerCdn + "20190621/2dd127dba4ca478cb5a4b11448a53b4a.zip"
    ,stickerCdn + "20190621/f3bc665d7bbd430e81d44441c90656e8.zip" };
    /**
     * Order must match stickerUrls, stickerLabels and stickerIconIds, which hold five entries
     * each.
     */
    public static final String [] stickerResKeys= new String[]{"editor.beauty.photo.res.sticker.eyes",
            "editor.beauty.photo.res.sticker.femaleabdominal",
            "editor.beauty.photo.res.sticker.maleabdominal",
            "editor.beauty.photo.res.sticker.mustache",
            "editor.beauty.photo.res.sticker.tattoomalei"};
    public static final String [] stickerLabels= new String[]{"Eyes","Female Abdominal",
            "Male Abdominal","Mustache","Tattoo Male"};
    public static final int [] stickerIconIds= new int[]{R.drawable.icon_sticker_eyes
        ,R.drawable.icon_sticker_abs_female_s
        ,R.drawable.icon_sticker_abs_male_s
        ,R.drawable.icon_sticker_beard_s
        ,R.drawable.icon_sticker_tatto};

    /**
     * Returns false for an unknown key. Otherwise it reports whether url equals the URL at that
     * key's index, so the eyes key matches only the first URL.
     */
    public static boolean matchesUrl(String resKey,String url){
        int index=-1;
        for(int i=0;i<stickerResKeys.length;i++){
            if(TextUtils.equals(resKey,stickerResKeys[i])){
                index=i;
                break;
            }
        }
        if(index==-1){
            return false;
        }
        return TextUtils.equals(url,stickerUrls[index]);
    }
    /**
     * Returns null when no key matches, including when resKey is null, since no stored key is
     * null.
     */
    public static String urlForKey(String resKey){
        String url=null;
        for(int i=0;i<stickerResKeys.length;i++){
            if(TextUtils.equals(resKey,stickerResKeys[i])){
                url=stickerUrls[i];
                break;
            }
        }
        return url;
    }

}
