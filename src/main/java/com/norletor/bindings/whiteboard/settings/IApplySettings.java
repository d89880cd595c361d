/*
 * Declares the string-keyed way of writing whiteboard settings. Each constant is a key whose value
 * is exactly its own name. A caller passes one key and a value to one of three applySetting
 * overloads and gets a SettingsCode back. Java picks the overload at compile time from the value's
 * static type: int, float or String. Every value equals its constant's name, and field names in
 * one interface must differ, so no two keys share a string. By their names, the keys cover
 * grouping, erasing, inking, paging, gestures, pan and zoom, hardware tools, display, rendering
 * and debug drawing.
 */
package com.norletor.bindings.whiteboard.settings;

/**
 * Fields in an interface are implicitly public, static and final, so the explicit modifiers on
 * each key change nothing. Callers reach the keys as IApplySettings.NAME, the way
 * LowLatencyWetInkConfigurator passes ENABLE_WET_INK_INCREMENTAL_BLITTING_TO_PRIMARY_SURFACE.
 */
public interface IApplySettings
{
    public static final String SET_ANNOTATION_CLONES_COUNT = "SET_ANNOTATION_CLONES_COUNT";
    public static final String MAX_FRICTION_DISTANCE_PER_OFFSET = "MAX_FRICTION_DISTANCE_PER_OFFSET";
    public static final String FRICTION_DISTANCE_PAST_EDGE = "FRICTION_DISTANCE_PAST_EDGE";
    /**
     * These four keys match by name the four getters of IAutoGroupSettings, which return boxed
     * Long and Float. Passing such a result here unboxes it, and with no long overload a Long
     * widens to float, so the float overload runs. A null result throws NullPointerException
     * during unboxing.
     */
    public static final String AUTO_GROUP_EXPIRY_TIME_MS = "AUTO_GROUP_EXPIRY_TIME_MS";
    public static final String AUTO_GROUP_MIN_DISTANCE_COEF_HORIZONTAL = "AUTO_GROUP_MIN_DISTANCE_COEF_HORIZONTAL";
    public static final String AUTO_GROUP_MIN_DISTANCE_COEF_VERTICAL = "AUTO_GROUP_MIN_DISTANCE_COEF_VERTICAL";
    public static final String AUTO_GROUP_MIN_RADIUS = "AUTO_GROUP_MIN_RADIUS";
    
    /**
     * Unlike the ENABLE_ switches around it, this key begins with ANNOTATION_. The key text
     * repeats the constant name character for character, so a caller writing the key as a literal
     * must keep this word order.
     */
    public static final String ANNOTATION_ENABLE_SINGLE_GESTURE_DETECTION_MODE = "ANNOTATION_ENABLE_SINGLE_GESTURE_DETECTION_MODE";

    public static final String ENABLE_POLYGONAL_ERASER_BLOCKING_ANGLE_THRESHOLD = "ENABLE_POLYGONAL_ERASER_BLOCKING_ANGLE_THRESHOLD";
    public static final String ENABLE_FINGER_INK_DEFERRED_POINT_SMOOTHING = "ENABLE_FINGER_INK_DEFERRED_POINT_SMOOTHING";
    public static final String ENABLE_HW_PEN_INK_DEFERRED_POINT_SMOOTHING = "ENABLE_HW_PEN_INK_DEFERRED_POINT_SMOOTHING";
    public static final String ENABLE_MULTITOUCH_INKING = "ENABLE_MULTITOUCH_INKING";
    public static final String ENABLE_MULTITOUCH_ERASING = "ENABLE_MULTITOUCH_ERASING";

    public static final String MINIMUM_PANNING_TIME_TO_EXTEND_PAGE_BOUNDS_MS = "MINIMUM_PANNING_TIME_TO_EXTEND_PAGE_BOUNDS_MS";
    public static final String ENABLE_EXTENDABLE_BOUNDS = "ENABLE_EXTENDABLE_BOUNDS";

    public static final String NUMBER_OF_PAGES = "NUMBER_OF_PAGES";
    public static final String CANVAS_WIDTH_PER_PAGE = "CANVAS_WIDTH_PER_PAGE";
    public static final String CANVAS_HEIGHT_PER_PAGE = "CANVAS_HEIGHT_PER_PAGE";

    public static final String ENABLE_GPU_STENCIL_TEST = "ENABLE_GPU_STENCIL_TEST";
    /**
     * IGestureSettings.getDoubleTapDebounceTime returns int, so passing its result here resolves
     * to the int overload. Its boolean getters, such as getEnableDoubleTapCanvas, match no
     * overload, because Java never converts boolean to int or float, so their results must be
     * turned into an int before they can be passed.
     */
    public static final String ENABLE_DOUBLE_TAP_CANVAS = "ENABLE_DOUBLE_TAP_CANVAS";
    public static final String DOUBLE_TAP_DEBOUNCE_TIME =  "DOUBLE_TAP_DEBOUNCE_TIME";

    public static final String ENABLE_PANNING_WHILE_INKING_OR_ERASING = "ENABLE_PANNING_WHILE_INKING_OR_ERASING";
    public static final String ENABLE_TWO_FINGERS_CANVAS_PANNING_ZOOMING_WHEN_CURRENT_TOOL_IS_MARQUEE_SELECT = "ENABLE_TWO_FINGERS_CANVAS_PANNING_ZOOMING_WHEN_CURRENT_TOOL_IS_MARQUEE_SELECT";
    public static final String USE_HORIZONTAL_PAN_ONLY = "USE_HORIZONTAL_PAN_ONLY";
    public static final String TWO_FINGERS_CANVAS_PANNING_ZOOMING_WHEN_CURRENT_TOOL_IS_MARQUEE_SELECT_DETECTION_TIME_MS = "TWO_FINGERS_CANVAS_PANNING_ZOOMING_WHEN_CURRENT_TOOL_IS_MARQUEE_SELECT_DETECTION_TIME_MS";
    public static final String ELAPSE_TIME_TO_UNBLOCK_CANVAS_PANNING_ZOOMING_AFTER_INKING_OR_ERASING_MS = "ELAPSE_TIME_TO_UNBLOCK_CANVAS_PANNING_ZOOMING_AFTER_INKING_OR_ERASING_MS";

    public static final String ENABLE_CANVAS_BACKGROUND_TRANSPARENCY = "ENABLE_CANVAS_BACKGROUND_TRANSPARENCY";

    public static final String ENABLE_RENDER_GROUP_ANNO_TO_HW_SURFACE = "ENABLE_RENDER_GROUP_ANNO_TO_HW_SURFACE";
    public static final String TEXT_RENDERING_FIT_TEXT_TO_BOUND_HEURISTIC = "TEXT_RENDERING_FIT_TEXT_TO_BOUND_HEURISTIC";
    public static final String POLYGONAL_ERASER_BLOCKING_DISTANCE_PASSING_THRESHOLD = "POLYGONAL_ERASER_BLOCKING_DISTANCE_PASSING_THRESHOLD";
    public static final String POLYGONAL_ERASER_BLOCKING_DISTANCE_UPPER_THRESHOLD = "POLYGONAL_ERASER_BLOCKING_DISTANCE_UPPER_THRESHOLD";
    public static final String ENABLE_WET_INK_INCREMENTAL_BLITTING_TO_PRIMARY_SURFACE = "ENABLE_WET_INK_INCREMENTAL_BLITTING_TO_PRIMARY_SURFACE";

    public static final String EXPORT_PRESSURE_INK_AS_CALLIGRAPHIC_INK = "EXPORT_PRESSURE_INK_AS_CALLIGRAPHIC_INK";
    public static final String ENABLE_CLICKABLE_PERMANENTLY_LOCKED_ANNOTATION = "ENABLE_CLICKABLE_PERMANENTLY_LOCKED_ANNOTATION";
    public static final String ENABLE_PAN_AND_ZOOM_WHEN_ZOOMED_OUT_COMPLETELY = "ENABLE_PAN_AND_ZOOM_WHEN_ZOOMED_OUT_COMPLETELY";

    /**
     * Pan and zoom limits are written one number per key: an enable switch, a zoom maximum and
     * minimum, and X and Y bounds. IPanZoomSettings reads limits with matching names back in
     * grouped form, the zoom range as one Pair and the pan bounds as two PointF values.
     */
    public static final String ENABLE_PAN_AND_ZOOM = "ENABLE_PAN_AND_ZOOM";
    public static final String ZOOM_MAXIMUM = "ZOOM_MAXIMUM";
    public static final String ZOOM_MINIMUM = "ZOOM_MINIMUM";
    public static final String PAN_MAXIMUM_X = "PAN_MAXIMUM_X";
    public static final String PAN_MINIMUM_X = "PAN_MINIMUM_X";
    public static final String PAN_MAXIMUM_Y = "PAN_MAXIMUM_Y";
    public static final String PAN_MINIMUM_Y = "PAN_MINIMUM_Y";

    public static final String ENABLE_TOOLID_TOOL_SERIAL_NUMBER_SUPPORT = "ENABLE_TOOLID_TOOL_SERIAL_NUMBER_SUPPORT";
    public static final String ENABLE_HW_PEN_PRESSURE_SUPPORT = "ENABLE_HW_PEN_PRESSURE_SUPPORT";
    public static final String ENABLE_UNBOUND_WORKSPACE = "ENABLE_UNBOUND_WORKSPACE";
    public static final String ENABLE_HW_HIGHLIGHTER_TOOL_SUPPORT = "ENABLE_HW_HIGHLIGHTER_TOOL_SUPPORT";
    public static final String ENABLE_HW_PENMAGIC_TOOL_SUPPORT = "ENABLE_HW_PENMAGIC_TOOL_SUPPORT";
    public static final String ENABLE_HW_BLOCK_TOOL_SUPPORT = "ENABLE_HW_BLOCK_TOOL_SUPPORT";
    public static final String TOGGLE_RENDER_STATISTIC_OUTPUT = "TOGGLE_RENDER_STATISTIC_OUTPUT";
    public static final String INCLUDE_ADDITIONAL_DEBUG_TRACING = "INCLUDE_ADDITIONAL_DEBUG_TRACING";
    /**
     * Four anti-aliasing offsets are set under four separate keys, one per ink kind named in the
     * key. IRenderingSettings.getDryInkAntiAliasingOffset reads an offset back through one method
     * that takes an int inkType.
     */
    public static final String CALLIGRAPHIC_DYNAMIC_DRYINK_ANTIALIASING_OFFSET = "CALLIGRAPHIC_DYNAMIC_DRYINK_ANTIALIASING_OFFSET";
    public static final String CALLIGRAPHIC_HYBRID_DRYINK_ANTIALIASING_OFFSET = "CALLIGRAPHIC_HYBRID_DRYINK_ANTIALIASING_OFFSET";
    public static final String CALLIGRAPHIC_ELLIPSOID_DRYINK_ANTIALIASING_OFFSET = "CALLIGRAPHIC_ELLIPSOID_DRYINK_ANTIALIASING_OFFSET";
    public static final String REGULAR_DRYINK_ANTIALIASING_OFFSET = "REGULAR_DRYINK_ANTIALIASING_OFFSET";

    /**
     * IDisplaySettings returns resolution as an Integer pair and physical size as a Float pair,
     * and IRenderingSettings returns pixel density as a float. Here each of these five numbers is
     * set under its own key.
     */
    public static final String DISPLAY_HORIZONTAL_RESOLUTION_PIXEL = "DISPLAY_HORIZONTAL_RESOLUTION_PIXEL";
    public static final String DISPLAY_VERTICAL_RESOLUTION_PIXEL = "DISPLAY_VERTICAL_RESOLUTION_PIXEL";
    public static final String DISPLAY_PHYSICAL_WIDTH_MM = "DISPLAY_PHYSICAL_WIDTH_MM";
    public static final String DISPLAY_PHYSICAL_HEIGHT_MM = "DISPLAY_PHYSICAL_HEIGHT_MM";
    public static final String DISPLAY_PIXEL_DENSITY = "DISPLAY_PIXEL_DENSITY";
    public static final String ENABLE_DOUBLE_TAP_ANNOTATION = "ENABLE_DOUBLE_TAP_ANNOTATION";
    public static final String ENABLE_SINGLE_TAP_ANNOTATION = "ENABLE_SINGLE_TAP_ANNOTATION";
    public static final String ENABLE_SINGLE_TAP_CANVAS = "ENABLE_SINGLE_TAP_CANVAS";
    public static final String ENABLE_TABLE_CELL_RESIZING = "ENABLE_TABLE_CELL_RESIZING";
    public static final String ERASER_FIST_MOVING_TOLERANCE = "ERASER_FIST_MOVING_TOLERANCE";
    public static final String ERASER_MOVING_TOLERANCE = "ERASER_MOVING_TOLERANCE";
    public static final String ERASER_PALM_THRESHOLD_SIZE = "ERASER_PALM_THRESHOLD_SIZE";
    public static final String ERASER_PALM_MOVING_TOLERANCE = "ERASER_PALM_MOVING_TOLERANCE";
    public static final String ERASER_TIP_THRESHOLD_SIZE = "ERASER_TIP_THRESHOLD_SIZE";
    public static final String ERASER_TIP_MOVING_TOLERANCE = "ERASER_TIP_MOVING_TOLERANCE";
    public static final String FRAMEBUFFEROBJECT_MULTISAMPLE_SIZE = "FRAMEBUFFEROBJECT_MULTISAMPLE_SIZE";
    public static final String ZOOM_AWARE_INK_THICKNESS = "ZOOM_AWARE_INK_THICKNESS";
    public static final String IMAGE_USE_SYS_MAX_TEXTURE_SIZE = "IMAGE_USE_SYS_MAX_TEXTURE_SIZE";
    public static final String IMAGE_MAX_MEMORY_USAGE = "IMAGE_MAX_MEMORY_USAGE";
    public static final String IMAGE_MAX_TEXTURE_SIZE = "IMAGE_MAX_TEXTURE_SIZE";
    public static final String IMAGE_MIN_TEXTURE_SIZE = "IMAGE_MIN_TEXTURE_SIZE";
    public static final String HIT_TEST_TOLERANCE = "HIT_TEST_TOLERANCE";
    /**
     * The EXTENTION spelling is part of the key text as well as the constant name, so correcting
     * it in the string alone changes the key that callers send.
     */
    public static final String BOUNDS_EXTENTION_DISTANCE = "BOUNDS_EXTENTION_DISTANCE";
    public static final String BOUNDS_EXTENTION_INDICATOR_RESISTANCE = "BOUNDS_EXTENTION_INDICATOR_RESISTANCE";
    public static final String BOUNDS_EXTENTION_RESISTANCE = "BOUNDS_EXTENTION_RESISTANCE";
    public static final String COLLECT_GPU_RENDERING_TIMING_STATS = "COLLECT_GPU_RENDERING_TIMING_STATS";
    public static final String DRAW_ANNOTATION_BOUNDING_BOX = "DRAW_ANNOTATION_BOUNDING_BOX";
    public static final String DRAW_ANNOTATION_GEOMETRIC_BOUNDING_BOX = "DRAW_ANNOTATION_GEOMETRIC_BOUNDING_BOX";
    public static final String DRAW_PAGE_METADATA = "DRAW_PAGE_METADATA";
    public static final String DRAW_CANVAS_POINT_OF_ORIGIN = "DRAW_CANVAS_POINT_OF_ORIGIN";
    public static final String ENABLE_BAR_ERASER_OUTLINE_DRAWING = "ENABLE_BAR_ERASER_OUTLINE_DRAWING";
    public static final String NUMPAD_KEY_SIZE_SCALER = "NUMPAD_KEY_SIZE_SCALER";
    public static final String SELECTION_BOX_MOVE_HANDLE_RADIUS = "SELECTION_BOX_MOVE_HANDLE_RADIUS";
    public static final String SELECTION_BOX_RESIZE_HANDLE_RADIUS = "SELECTION_BOX_RESIZE_HANDLE_RADIUS";
    public static final String SELECTION_BOX_ROTATION_HANDLE_RADIUS = "SELECTION_BOX_ROTATION_HANDLE_RADIUS";
    public static final String VISIBLE_OBJECTS_COUNT_TO_ENABLE_LOD = "VISIBLE_OBJECTS_COUNT_TO_ENABLE_LOD";
    public static final String ENABLE_MANIPULATE_UNSELECTED_ANNOTATIONS_MODE = "ENABLE_MANIPULATE_UNSELECTED_ANNOTATIONS_MODE";
    public static final String GRID_LINE_ALWAYS_VISIBLE = "GRID_LINE_ALWAYS_VISIBLE";
    public static final String GRID_LINE_STEP = "GRID_LINE_STEP";
    public static final String GRID_LINE_WIDTH = "GRID_LINE_WIDTH";
    public static final String CIRCLE_N_TAP_ERASING_GESTURE_ERASER_PATH_EXPIRY_TIME_THRESHOLD = "CIRCLE_N_TAP_ERASING_GESTURE_ERASER_PATH_EXPIRY_TIME_THRESHOLD";
    public static final String CIRCLE_N_TAP_ERASING_GESTURE_MINIMUM_ERASER_PATH_POINT_COUNT = "CIRCLE_N_TAP_ERASING_GESTURE_MINIMUM_ERASER_PATH_POINT_COUNT";
    public static final String CIRCLE_N_TAP_ERASING_GESTURE_TAP_DETECTION_ELAPSED_TIME_THRESHOLD = "CIRCLE_N_TAP_ERASING_GESTURE_TAP_DETECTION_ELAPSED_TIME_THRESHOLD";
    public static final String CIRCLE_N_TAP_ERASING_GESTURE_TAP_DETECTION_MAX_DISTANCE_THRESHOLD = "CIRCLE_N_TAP_ERASING_GESTURE_TAP_DETECTION_MAX_DISTANCE_THRESHOLD";
    public static final String ENABLE_CIRCLE_N_TAP_ERASING = "ENABLE_CIRCLE_N_TAP_ERASING";
    public static final String POLYGONAL_ERASER_BLOCKING_ANGLE_PASSING_THRESHOLD = "POLYGONAL_ERASER_BLOCKING_ANGLE_PASSING_THRESHOLD";
    public static final String POLYGONAL_ERASER_BLOCKING_ANGLE_UPPER_THRESHOLD = "POLYGONAL_ERASER_BLOCKING_ANGLE_UPPER_THRESHOLD";
    public static final String POLYGONAL_ERASER_MINIMUM_HALF_DIAGONAL_IN_SCREEN_COORDINATE = "POLYGONAL_ERASER_MINIMUM_HALF_DIAGONAL_IN_SCREEN_COORDINATE";
    public static final String POST_PROCESS_FRICTION_COEF = "POST_PROCESS_FRICTION_COEF";
    /**
     * IHardwareToolSettings.getHardwarePenPressurePrecisionMultiplier returns long, which reaches
     * the float overload by widening. A float keeps only 24 significant bits, so 16777217 (2^24 +
     * 1) arrives as 16777216.
     */
    public static final String HW_PEN_PRESSURE_PRECISION_MULTIPLIER = "HW_PEN_PRESSURE_PRECISION_MULTIPLIER";

    /**
     * Chosen when the value's static type is int, short, byte or char, as with the literal 0 in
     * LowLatencyWetInkConfigurator. The parameter is named enableFlag, but the signature accepts
     * any int.
     */
    public SettingsCode applySetting(String parameterName, int enableFlag);
    /**
     * Chosen for float values, and for long values by widening, since there is no long overload. A
     * double matches no overload and needs an explicit cast, so a literal such as 1.5 must be
     * written 1.5f.
     */
    public SettingsCode applySetting(String parameterName, float parameterValue);
    /**
     * Chosen for String values. A bare null literal also resolves here without ambiguity, because
     * neither primitive overload can take null.
     */
    public SettingsCode applySetting(String parameterName, String parameterValue);
}
