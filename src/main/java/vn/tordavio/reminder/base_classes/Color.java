/*
 * Pairs a resolved colour integer with a short name. Only the name is stored with an event, and
 * the static helpers rebuild a Color from that name or step to the next one in a fixed cycle of
 * three.
 */
package vn.tordavio.reminder.base_classes;

import android.content.Context;

import java.util.ArrayList;

import vn.tordavio.reminder.R;

public class Color {
    public Integer color;
    public String name;
    public Color(Integer color, String name){
        this.color = color;
        this.name = name;
    }
    /**
     * The order here matches the cycle in getNextColor.
     */
    public static ArrayList<Color> getAllColors(Context context){
        ArrayList<Color> colors = new ArrayList<Color>();
        colors.add(new Color(context.getResources().getColor(R.color.white_green),"lightgreen"));
        colors.add(new Color(context.getResources().getColor(R.color.fog_green),"foggreen"));
        colors.add(new Color(context.getResources().getColor(R.color.neon_red),"neonred"));
        return colors;
    }
    /**
     * Cycles lightgreen to foggreen to neonred and back to lightgreen; any other name falls
     * through to the final return.
     */
    public static Color getNextColor(Color c, Context context){
        if( c.name.equals("lightgreen") )return new Color(context.getResources().getColor(R.color.fog_green),"foggreen");
        else if( c.name.equals("foggreen") )return new Color(context.getResources().getColor(R.color.neon_red),"neonred");
        else if( c.name.equals("neonred") )return new Color(context.getResources().getColor(R.color.white_green),"lightgreen");
        return new Color(context.getResources().getColor(R.color.fog_green),"lightgreen");
    }
    /**
     * Used when loading events, because only the name is stored; an unknown name yields foggreen.
     */
    public static Color getColorByName(String name,Context context){
        if( name.equals("foggreen") )return new Color(context.getResources().getColor(R.color.fog_green),"foggreen");
        else if( name.equals("neonred") )return new Color(context.getResources().getColor(R.color.neon_red),"neonred");
        else if( name.equals("lightgreen") )return new Color(context.getResources().getColor(R.color.white_green),"lightgreen");
        return new Color(context.getResources().getColor(R.color.fog_green),"foggreen");
    }
}
