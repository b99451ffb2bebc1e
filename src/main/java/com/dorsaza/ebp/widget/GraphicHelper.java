/*
 * Builds the two Paint objects a GraphDraw curve uses: an anti-aliased stroke paint for the line
 * and a gradient paint for the area under it, with colours and sizes read from the given
 * Resources.
 */
package com.dorsaza.ebp.widget;

import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.dorsaza.ebp.view.R;

public class GraphicHelper {
  
    public static Paint createGraphDrawLinePaint(Resources res) {
        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(res.getColor(R.color.graph_line));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(res.getDimension(R.dimen.graph_line_stroke_width));
        return linePaint;
    }

    public static Paint createGraphDrawFillPaint(Resources res) {
        Paint fillPaint = new Paint();
        // The gradient runs vertically from y = 0 to the graph_height dimension; passing null
        // positions spreads the two colours evenly, and MIRROR reflects the gradient if the filled
        // area is taller than that height.
        Shader mShader = new LinearGradient(0, 0, 0, res.getDimension(R.dimen.graph_height),
                new int[] {
                        res.getColor(R.color.graph_fill_start),
                        res.getColor(R.color.graph_fill_end)
                },
                null, Shader.TileMode.MIRROR);
        fillPaint.setShader(mShader);
        return fillPaint;
    }

}
