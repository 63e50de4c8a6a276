/*
 * Converts player objects to and from org.json objects, each under a fixed key: vinfo, vinfoext,
 * vstatus, adstatus and cstatus. Each writer builds a child object, attaches it to the caller's
 * object and returns that same object, or null if any step throws. Each reader creates a fresh
 * object and fills only the fields whose short keys (id, st, du, po and so on) are present. A
 * reader still returns that object when the outer key is missing, and returns null on any
 * exception.
 */
package app.json;

import android.util.Log;

import org.json.JSONObject;

import playback.AdStatus;
import playback.PlaybackState;
import playback.VideoStatus;
import playback.VideoStatusListener;

import tv.belsario.api.VideoStreamInfo;
import tv.belsario.core.VideoInfo;
import tv.belsario.utils.Logger;

/**
 * Simple encode decode class for VideoInfo objects
 */
public class JsonCodec
{
    /**
     * TAG "a" is the log tag used by the Log.i and Logger.v calls below.
     */
    public static final String TAG = "a";

    /**
     * Write the video object into the passed in json object
     */
    public static org.json.JSONObject writeVideoInfo(org.json.JSONObject jobj, VideoInfo vinfo)
    {
        // Any exception, including one from a null vinfo, a null stream info or a null jobj, makes
        // the method return null instead of jobj, so callers must check the result.
        JSONObject vobj = new org.json.JSONObject();
        try
        {
            vobj.put("id", vinfo.getGUID());
            vobj.put("url", vinfo.getStreamInfo().getVideoURL());
            vobj.put("islive", vinfo.isLive());

            jobj.put("vinfo", vobj);
        }
        catch (Exception e)
        {
            return null;
        }

        return jobj;
    }

    /**
     * Write the extented information for the video object
     */
    public static org.json.JSONObject writeVideoInfoExt(org.json.JSONObject jobj, VideoInfo vinfo)
    {
        JSONObject exobj = new org.json.JSONObject();
        try
        {
            exobj.put("title", vinfo.getTitle());
            // desc is only attempted when metadata exists, so without metadata the child object
            // has no "desc" key.
            if (vinfo.getMetadata() != null)
            {
                exobj.put("desc", vinfo.getMetadata().getDescription());
            }
            exobj.put("imgurl", vinfo.getImageURL());

            exobj.put("cuepoints", vinfo.getCuePointsJSONArray());

            // Unlike writeVideoInfo, a null stream info is tolerated here: the protocol and DRM
            // keys are left out, while the title, image and cue points are still written.
            VideoStreamInfo vstreamInfo = vinfo.getStreamInfo();
            if (vstreamInfo != null)
            {
                exobj.put("protocoltype", vstreamInfo.getScreenProtocol().getValue());
                exobj.put("drmtype", vstreamInfo.getDRM().getValue());
                exobj.put("drmlicenseurl", vstreamInfo.getDrmLicenseURL());
                exobj.put("drmcustomdata", vstreamInfo.getDrmCustomData());
            }

            jobj.put("vinfoext", exobj);
        }
        catch (Exception e)
        {
            return null;
        }

        return jobj;
    }


    /**
     * Write the status of the video into a jsonobject
     */
    public static JSONObject writeVideoStatus(JSONObject jobj, VideoStatus vstatus)
    {
        JSONObject vobj = new JSONObject();
        try
        {
            vobj.put("id", vstatus.id);
            // st is written as the state's string form, and readVideoStatus upper-cases that text
            // and looks it up with PlaybackState.valueOf, so the two forms must line up.
            vobj.put("st", vstatus.state.toString());
            vobj.put("du", vstatus.duration);
            vobj.put("po", vstatus.position);
            vobj.put("vol", vstatus.volume);
            // vol and caps are written here, but readVideoStatus does not read them back.
            vobj.put("caps", vstatus.caps);
            jobj.put("vstatus", vobj);
        }
        catch (Exception e)
        {
            return null;
        }
        return jobj;
    }

    /**
     * Write the status of the ad into a jsonobject
     */
    public static JSONObject writeAdStatus(JSONObject jobj, AdStatus adstatus)
    {
        JSONObject aobj = new JSONObject();
        try
        {
            aobj.put("id", adstatus.id);
            aobj.put("st", adstatus.state.toString());
            aobj.put("du", adstatus.duration);
            aobj.put("po", adstatus.position);
            aobj.put("qu", adstatus.quality);
            jobj.put("adstatus", aobj);
        }
        catch (Exception e)
        {
            return null;
        }
        return jobj;
    }

    /**
     * Read the status of the video from the json object
     */
    public static VideoStatus readVideoStatus(JSONObject jobj)
    {
        // A missing "vstatus" key returns this new, unfilled VideoStatus rather than null; null
        // comes only from an exception, such as a value of the wrong type.
        VideoStatus vstatus = new VideoStatus();
        try
        {
            if (jobj.has("vstatus"))
            {
                JSONObject vobj = jobj.getJSONObject("vstatus");

                if (vobj.has("id"))
                {
                    vstatus.id = vobj.getString("id");
                }

                if (vobj.has("du"))
                {
                    vstatus.duration = vobj.getInt("du");
                }

                if (vobj.has("po"))
                {
                    vstatus.position = vobj.getInt("po");
                }

                if (vobj.has("st"))
                {
                    // The state text is upper-cased before lookup, so "paused" is looked up as
                    // "PAUSED". A name with no matching constant throws IllegalArgumentException,
                    // and the whole read then returns null, discarding the fields already filled.
                    vstatus.state = PlaybackState.valueOf(vobj.getString("st").toUpperCase());
                }
            }
        }
        catch (Exception e)
        {
            return null;
        }
        return vstatus;
    }

    /**
     * Read the video info from the json object
     */
    public static VideoInfo readVideoInfo(JSONObject jobj)
    {
        VideoInfo vinfo = new VideoInfo();

        try
        {
            if (jobj.has("vinfo"))
            {
                JSONObject vobj = jobj.getJSONObject("vinfo");

                if (vobj.has("id"))
                {
                    vinfo.setGUID(vobj.getString("id"));
                }

                if (vobj.has("url"))
                {
                    // If getStreamInfo() returns null here, the resulting exception is caught and
                    // the method returns null.
                    vinfo.getStreamInfo().setVideoURL(vobj.getString("url"));
                }

                if (vobj.has("islive"))
                {
                    vinfo.setLive(vobj.getBoolean("islive"));
                }
            }
        }
        catch (Exception e)
        {
            return null;
        }

        Log.i(TAG, vinfo.toString());

        return vinfo;
    }

    /**
     * Read the ad status from json object
     */
    public static AdStatus readAdStatus(JSONObject jobj)
    {
        AdStatus adStatus = new AdStatus();
        try
        {
            if (jobj.has("adstatus"))
            {
                JSONObject aobj = jobj.getJSONObject("adstatus");
                if (aobj.has("id"))
                {
                    adStatus.id = aobj.getString("id");
                }
                if (aobj.has("du"))
                {
                    adStatus.duration = aobj.getInt("du");
                }
                if (aobj.has("po"))
                {
                    adStatus.position = aobj.getInt("po");
                }
                if (aobj.has("qu"))
                {
                    adStatus.quality = aobj.getInt("qu");
                }
                // writeAdStatus never writes the companion image and click URLs, so a round trip
                // through it leaves them unset.
                if (aobj.has("ad_companion_image_url"))
                {
                    adStatus.companionImageUrl = aobj.getString("ad_companion_image_url");
                }
                if (aobj.has("ad_companion_click_url"))
                {
                    adStatus.companionClickUrl = aobj.getString("ad_companion_click_url");
                }
                if (aobj.has("st"))
                {
                    adStatus.state = PlaybackState.valueOf(aobj.getString("st").toUpperCase());
                }

                // This is logged only when "adstatus" was present.
                Logger.v(TAG, "AdStatus = " + adStatus.toString());
            }
        }
        catch (Exception e)
        {
            return null;
        }
        return adStatus;
    }

    /**
     * Read the connection status from the json object
     */
    public static VideoStatusListener readConnectionStatus(JSONObject jobj)
    {
        VideoStatusListener vstatus = new VideoStatusListener();
        try
        {
            if (jobj.has("cstatus"))
            {
                JSONObject vobj = jobj.getJSONObject("cstatus");

                // Unlike the other readers, "id" is read without a has() check, so a "cstatus"
                // object that lacks it throws and the method returns null.
                vstatus.id = vobj.getString("id");
            }
        }
        catch (Exception e)
        {
            return null;
        }

        Log.i(TAG, vstatus.toString());

        return vstatus;
    }

}
