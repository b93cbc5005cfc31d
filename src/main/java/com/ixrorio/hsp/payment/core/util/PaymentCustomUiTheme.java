package com.ixrorio.hsp.payment.core.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds UI theme values read from an asset XML file, keyed by item name. The map is static, so
 * every instance shares it and a later load adds to or overwrites earlier entries.
 */
public final class PaymentCustomUiTheme {
    private static final String TAG = "PaymentCustomUiTheme";

    /**
     * 결제 모듈에서 사용되는 아이템들의 목록
     */
    private static final Map<String, String> sUiThemeItemMap = new HashMap<String, String>();

    /**
     * 생성자  
     * 결제 모듈에서 사용되는 아이템들의 값을 매핑하는 목록을 셋팅한다.
     * 
     * @param context 컨텍스트
     * @param clsThemeConfig 테마 설정이 담긴 asset 파일 경로
     */
    public PaymentCustomUiTheme(Context context, String clsThemeConfig) {
        loadUiTheme(context, clsThemeConfig);
    }

    /**
     * 맵에 저장된 아이템의 값을 가져온다. 저장되어 있지 않으면 null을 반환한다.
     * @param strItemKey 맵에 저장된 아이템의 키 값
     * @return String
     */
    public String getUiThemeItem(final String strItemKey) {
        return sUiThemeItemMap.get(strItemKey);
    }

    /**
     * asset XML 파일의 item 항목들을 읽어 맵에 매핑한다.
     * @param context 컨텍스트
     * @param clsThemeConfig 테마 설정이 담긴 asset 파일 경로
     */
    private void loadUiTheme(Context context, String clsThemeConfig) {
        InputStream ins = null;
        try {
            XmlPullParser parserUiTheme = XmlPullParserFactory.newInstance().newPullParser();
            ins = context.getAssets().open(clsThemeConfig, AssetManager.ACCESS_BUFFER);
            // The buffer is sized from available(), which for a buffered asset is the whole file.
            // A single read() is assumed to fill it.
            byte[] byteBuffer = new byte[ins.available()];
            ins.read(byteBuffer);

            // Decodes the bytes with the platform default charset.
            String strUiTheme = new String(byteBuffer);
            parserUiTheme.setInput(new StringReader(strUiTheme));
            int eventType = parserUiTheme.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String strNode = parserUiTheme.getName();
                    Log.d(TAG, "strNode:" + strNode);
                    // Only "item" tags are stored, matched without regard to case. Other tags are
                    // logged and skipped.
                    if (strNode.equalsIgnoreCase("item")) {
                        String strKey = parserUiTheme.getAttributeValue(null, "key");
                        String strValue = parserUiTheme.getAttributeValue(null, "value");

                        // A repeated key keeps the value of the last item read. An item with no
                        // key or value attribute stores null under that key or as its value.
                        sUiThemeItemMap.put(strKey, strValue);
                    }
                }
                eventType = parserUiTheme.next();
            }
        } catch (final FileNotFoundException e) {
            // A missing asset is not an error. The map simply stays as it was and every lookup of
            // an unloaded key returns null.
            Log.d(TAG, clsThemeConfig + " file is not found.");
        } catch (final Exception e) {
            // A parse failure stops reading at that point, so items read before it stay in the
            // map.
            Log.e(TAG, e.toString(), e);
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }
    
    /**
     * 문자열을 ScaleType으로 변환한다. 일치하는 값이 없으면 null을 반환한다.
     * @param scaleTypeName ScaleType 이름
     * @return ScaleType
     */
    public static final ImageView.ScaleType getScaleType(String scaleTypeName) 
    {
        // Names are matched without regard to case, so "FITXY" also gives FIT_XY. A null name
        // falls through every branch and returns null.
        if ("center".equalsIgnoreCase(scaleTypeName))
        {
            return (ScaleType.CENTER);
        }
        else if ("centerCrop".equalsIgnoreCase(scaleTypeName))
        {
            return (ScaleType.CENTER_CROP);
        }
        else if ("centerInside".equalsIgnoreCase(scaleTypeName))
        {
            return (ScaleType.CENTER_INSIDE);
        }
        else if ("fitCenter".equalsIgnoreCase(scaleTypeName))
        {
            return (ScaleType.FIT_CENTER);
        }
        else if ("fitEnd".equalsIgnoreCase(scaleTypeName))
        {
            return (ScaleType.FIT_END);
        }
        else if ("fitStart".equalsIgnoreCase(scaleTypeName))
        {
            return (ScaleType.FIT_START);
        }
        else if ("fitXY".equalsIgnoreCase(scaleTypeName))
        {
            return (ScaleType.FIT_XY);
        }
        else if ("matrix".equalsIgnoreCase(scaleTypeName))
        {
            return (ScaleType.MATRIX);
        }
        return null;
    }
    
    /**
     * View 객체의 배경 이미지를 맵에 매핑된 리소스값으로 변경한다.
     * @param strItemKey 맵에 저장된 리소스의 키 값
     * @param drawView backgournd 를 변경할 View
     */
    public void setBackgroundImage(String strItemKey, View... drawView) {
        for (View view : drawView) {
            // The lookup runs once per view but always gives the same value. When no value is
            // mapped, every view is left unchanged.
            String strResItem = getUiThemeItem(strItemKey);
            if (strResItem != null) {
                Drawable draw = ResourceUtil.getDrawable(strResItem);

                if (draw != null) {
                    // A view keeps its current background when the mapped name resolves to no
                    // drawable.
                    view.setBackgroundDrawable(draw);
                }
            }
        }
    }
    
    /**
     * View 객체의 배경 색상을 맵에 매핑된 리소스값으로 변경한다.
     * @param strItemKey 맵에 저장된 리소스의 키 값
     * @param drawView backgournd 색상을변경할 View
     */
    public void setBackgroundColor(String strItemKey, View... drawView) {
        for (View view : drawView) {
            String strResItem = getUiThemeItem(strItemKey);
            if (strResItem != null) {
                // The value must be a colour string such as "#RRGGBB" or "#AARRGGBB".
                // Color.parseColor throws IllegalArgumentException otherwise, and views after the
                // failing one are not changed.
                view.setBackgroundColor(Color.parseColor(strResItem));
            }
        }
    }
    
    /**
     * TextView 객체의 글자 색상을 맵에 매핑된 리소스값으로 변경한다.
     * @param strItemKey 맵에 저장된 리소스의 키 값
     * @param drawText text color 를 변경할 TextView
     */
    public void setTextColor(String strItemKey, TextView... drawText) {
        for (TextView view : drawText) {
            String strResItem = getUiThemeItem(strItemKey);
            if (strResItem != null) {
                view.setTextColor(Color.parseColor(strResItem));
            }
        }
    }
    
    /**
     * TextView 객체의 글자 그림자 색상을 맵에 매핑된 리소스값으로 변경한다.
     * @param strItemKey 맵에 저장된 리소스의 키 값
     * @param dx 그림자의 x 오프셋
     * @param drawText 그림자 색상을 변경할 TextView
     */
    public void setShadowTextColor(String strItemKey, float dx, TextView... drawText) {
        for (TextView view : drawText) {
            String strResItem = getUiThemeItem(strItemKey);
            if (strResItem != null) {
                // The shadow has a radius of 1 and a y offset of 1. Only the x offset comes from
                // the caller.
                view.setShadowLayer(1, dx, 1, Color.parseColor(strResItem));
            }
        }
    }
}
