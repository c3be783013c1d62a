/*
 * Maps enum constants from three proto types to small case numbers that start at 1, so a switch
 * can branch on a dense int. The mapped types are ShapeType, LineCap and LineJoin. Each array is
 * indexed by the constant's ordinal() and sized by values().length, so every ordinal is in range.
 */
package com.netease.cc.svgaplayer.entities;

import com.netease.cc.svgaplayer.proto.ShapeEntity;

public final class ShapeSwitchMap {

    /**
     * Maps SHAPE, RECT, ELLIPSE and KEEP to 1 through 4. Any ShapeType constant not assigned in
     * the static block keeps the default value 0.
     */
    public static final int[] $SwitchMap$com$netease$cc$svgaplayer$proto$ShapeEntity$ShapeType = new int[ShapeEntity.ShapeType.values().length];
    /**
     * Declared without an initializer; the static block assigns it once before writing any element
     * into it.
     */
    public static final int[] $SwitchMap$com$netease$cc$svgaplayer$proto$ShapeEntity$ShapeStyle$LineCap;
    /**
     * Assigned in the static block, like LineCap. BEVEL, MITER and ROUND map to 1, 2 and 3.
     */
    public static final int[] $SwitchMap$com$netease$cc$svgaplayer$proto$ShapeEntity$ShapeStyle$LineJoin;

    static {
        $SwitchMap$com$netease$cc$svgaplayer$proto$ShapeEntity$ShapeType[ShapeEntity.ShapeType.SHAPE.ordinal()] = 1;
        $SwitchMap$com$netease$cc$svgaplayer$proto$ShapeEntity$ShapeType[ShapeEntity.ShapeType.RECT.ordinal()] = 2;
        $SwitchMap$com$netease$cc$svgaplayer$proto$ShapeEntity$ShapeType[ShapeEntity.ShapeType.ELLIPSE.ordinal()] = 3;
        $SwitchMap$com$netease$cc$svgaplayer$proto$ShapeEntity$ShapeType[ShapeEntity.ShapeType.KEEP.ordinal()] = 4;
        // The array has to be created before the element writes that follow; indexing it earlier
        // would hit a null field.
        $SwitchMap$com$netease$cc$svgaplayer$proto$ShapeEntity$ShapeStyle$LineCap = new int[ShapeEntity.ShapeStyle.LineCap.values().length];
        $SwitchMap$com$netease$cc$svgaplayer$proto$ShapeEntity$ShapeStyle$LineCap[ShapeEntity.ShapeStyle.LineCap.LineCap_BUTT.ordinal()] = 1;
        $SwitchMap$com$netease$cc$svgaplayer$proto$ShapeEntity$ShapeStyle$LineCap[ShapeEntity.ShapeStyle.LineCap.LineCap_ROUND.ordinal()] = 2;
        $SwitchMap$com$netease$cc$svgaplayer$proto$ShapeEntity$ShapeStyle$LineCap[ShapeEntity.ShapeStyle.LineCap.LineCap_SQUARE.ordinal()] = 3;
        $SwitchMap$com$netease$cc$svgaplayer$proto$ShapeEntity$ShapeStyle$LineJoin = new int[ShapeEntity.ShapeStyle.LineJoin.values().length];
        $SwitchMap$com$netease$cc$svgaplayer$proto$ShapeEntity$ShapeStyle$LineJoin[ShapeEntity.ShapeStyle.LineJoin.LineJoin_BEVEL.ordinal()] = 1;
        $SwitchMap$com$netease$cc$svgaplayer$proto$ShapeEntity$ShapeStyle$LineJoin[ShapeEntity.ShapeStyle.LineJoin.LineJoin_MITER.ordinal()] = 2;
        $SwitchMap$com$netease$cc$svgaplayer$proto$ShapeEntity$ShapeStyle$LineJoin[ShapeEntity.ShapeStyle.LineJoin.LineJoin_ROUND.ordinal()] = 3;
    }
}
