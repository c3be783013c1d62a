/*
 * Gathers the SDK's resource ids into nested classes, one per resource kind: layouts, view ids,
 * strings, drawables, colours, animations and styles. Res is final and holds only static
 * constants, with no logic and nothing computed. Screens refer to ids through this one grouped
 * class, so adding a resource to a screen means adding a matching line in the right nested class.
 */
package com.netease.glfacedetect;

/**
 * The SDK's resource ids under the names its screens use: each field is the id of the resource of
 * the same name in the SDK's R.
 */
public final class Res {

    /**
     * Layout ids, for setContentView or a LayoutInflater. Each line compiles only while R.layout
     * has a resource of that name, so renaming a layout file means renaming the field here as
     * well.
     */
    public static final class Layout {
        public static final int activity_gl_facedetect_loop_upload = R.layout.activity_gl_facedetect_loop_upload;
        public static final int activity_gl_facedetect_real_name = R.layout.activity_gl_facedetect_real_name;
        public static final int activity_gl_facedetect_result = R.layout.activity_gl_facedetect_result;
        public static final int activity_gl_facedetect_web = R.layout.activity_gl_facedetect_web;
        public static final int gl_facedetect_dialog_common = R.layout.gl_facedetect_dialog_common;
        public static final int loading_gl_facedetect_layout = R.layout.loading_gl_facedetect_layout;
        public static final int toast_gl_facedetect_global_layout = R.layout.toast_gl_facedetect_global_layout;
    }

    /**
     * View ids for findViewById. One id can appear in more than one layout, so the layout being
     * searched decides which view is found.
     */
    public static final class IdRes {
        public static final int divider = R.id.divider;
        public static final int fl_back = R.id.fl_back;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_check = R.id.iv_check;
        public static final int iv_close = R.id.iv_close;
        public static final int iv_loading = R.id.iv_loading;
        public static final int iv_preview = R.id.iv_preview;
        public static final int iv_result_type = R.id.iv_result_type;
        public static final int iv_status = R.id.iv_status;
        public static final int layout_action = R.id.layout_action;
        public static final int layout_left = R.id.layout_left;
        public static final int layout_main = R.id.layout_main;
        public static final int layout_right = R.id.layout_right;
        public static final int ll_content = R.id.ll_content;
        public static final int ll_loading = R.id.ll_loading;
        public static final int pb_loading = R.id.pb_loading;
        public static final int rl_status = R.id.rl_status;
        /**
         * Entries are kept in ASCII order of their names: tvToastContent sorts before tv_action
         * because 'T' comes before '_'. A new id goes in its sorted place.
         */
        public static final int tvToastContent = R.id.tvToastContent;
        public static final int tv_action = R.id.tv_action;
        public static final int tv_agreement = R.id.tv_agreement;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_give_up = R.id.tv_give_up;
        public static final int tv_id_num = R.id.tv_id_num;
        public static final int tv_identify = R.id.tv_identify;
        public static final int tv_left = R.id.tv_left;
        public static final int tv_message = R.id.tv_message;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_not_identify = R.id.tv_not_identify;
        public static final int tv_result_tip = R.id.tv_result_tip;
        public static final int tv_right = R.id.tv_right;
        public static final int tv_status = R.id.tv_status;
        public static final int tv_title = R.id.tv_title;
        public static final int v_divider = R.id.v_divider;
        public static final int v_measure_screenHeight = R.id.v_measure_screenHeight;
        public static final int web = R.id.web;
    }

    /**
     * String ids, to pass to getString or setText(int), not to code that expects text. The long
     * names, trailing underscores included, must match R character for character.
     */
    public static final class StringRes {
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_continue_uploading = R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_continue_uploading;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_determine = R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_determine;
        /**
         * The run of underscores ends this name in R as well; shortening it here would break the
         * reference.
         */
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_face_recognition______________ = R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_face_recognition______________;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_file_does_not_exist = R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_file_does_not_exist;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_give_up_uploading = R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_give_up_uploading;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_please_re_operate_or_replace_equipment_as_required = R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_please_re_operate_or_replace_equipment_as_required;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_please_try_to_replace_network_environment_or_retry_equipment_ = R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_please_try_to_replace_network_environment_or_retry_equipment_;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_recognition_failure = R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_recognition_failure;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_upload_failure = R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_upload_failure;
        public static final int gl_facedetect_serviceshortvideo_loop_upload_activity_want_to_give_up_uploading_ = R.string.gl_facedetect_serviceshortvideo_loop_upload_activity_want_to_give_up_uploading_;
    }

    /**
     * Drawable resource ids, not drawables; each must be loaded through a context before it can be
     * drawn.
     */
    public static final class DrawableRes {
        public static final int ic_gl_facedetect_checked = R.drawable.ic_gl_facedetect_checked;
        public static final int ic_gl_facedetect_result_error = R.drawable.ic_gl_facedetect_result_error;
        public static final int ic_gl_facedetect_result_fail = R.drawable.ic_gl_facedetect_result_fail;
        public static final int ic_gl_facedetect_result_success = R.drawable.ic_gl_facedetect_result_success;
        public static final int ic_gl_facedetect_uncheck = R.drawable.ic_gl_facedetect_uncheck;
        public static final int sh_gl_facedetect_common_btn = R.drawable.sh_gl_facedetect_common_btn;
    }

    /**
     * Colour resource ids, not colour values; resolve them through a context, for example with
     * ContextCompat.getColor, before use.
     */
    public static final class ColorRes {
        public static final int gl_facedetect_colorPrimaryDark = R.color.gl_facedetect_colorPrimaryDark;
        public static final int gl_facedetect_transparent = R.color.gl_facedetect_transparent;
    }

    /**
     * A single animation id, still given its own nested class so each resource kind keeps a
     * separate namespace, as in R.
     */
    public static final class AnimRes {
        public static final int gl_facedetect_rotate_upload_process = R.anim.gl_facedetect_rotate_upload_process;
    }

    /**
     * Style ids, all three named for dialogs; they are int resource ids to pass where a theme id
     * is expected, not style objects.
     */
    public static final class Style {
        public static final int gl_facedetect_bottomDialogStyle = R.style.gl_facedetect_bottomDialogStyle;
        public static final int gl_facedetect_easy_dialog_style = R.style.gl_facedetect_easy_dialog_style;
        public static final int gl_facedetect_loadingDialog = R.style.gl_facedetect_loadingDialog;
    }
}
