/*
 * Turns a LogBuilder filled by BehaviorLog into one text line and passes it to the given Logger.
 * report derives a class label and an id resource name from the builder's view, or a class name
 * from its object when no view is set. writeLog then joins the non-null parts in a fixed order,
 * with "->" between the main parts.
 */
package com.netease.cc.instrument;

import android.os.Build;
import android.view.View;

public class BehaviorReporter {

    /**
     * Mutable holder with chainable setters; report reads its fields directly, which works because
     * it is nested in the same class.
     */
    static class LogBuilder{
        private String currentClass;
        private String methodName;
        private String idName;
        private String extra;
        private View view;
        private String lineNumber;
        private Object object;

        public LogBuilder setCurrentClass(String currentClass) {
            this.currentClass = currentClass;
            return this;
        }

        public LogBuilder setMethodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public LogBuilder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public LogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public LogBuilder setObject(Object object) {
            this.object = object;
            return this;
        }

        public LogBuilder setLineNumber(String lineNumber) {
            this.lineNumber = lineNumber;
            return this;
        }
    }
    /**
     * Placed before the related-class, id-name and method parts, but not before the line number or
     * the extra text.
     */
    private static String separator = "->";

    public static void report(BehaviorReporter.LogBuilder builder, BehaviorLog.Logger logger) {
        String cuurentClass = builder.currentClass;
        String methodName = builder.methodName;
        String lineNumber = builder.lineNumber;
        String idName = builder.idName;
        String extra = builder.extra;
        String idResourceName = null;
        View view = builder.view;
        // A view takes precedence over the object. With neither set, the line has no related-class
        // or id-name part.
        if(view != null){
            // From API 23 the view's accessibility class name is used, which gives a framework
            // class name; older versions use the runtime simple class name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                idName = view.getAccessibilityClassName().toString();
            } else {
                idName = view.getClass().getSimpleName();
            }

            // Views with no id, or with an empty entry name, get "-1" so the id part is still
            // written. An id missing from resources makes getResourceEntryName throw, and the
            // calling BehaviorLog method catches that and logs it as an exception.
            if(view.getId() != View.NO_ID) {
                idResourceName = view.getResources().getResourceEntryName(view.getId());
                if (idResourceName == null || "".equals(idResourceName)) {
                    idResourceName = "-1";
                }
            }else{
                idResourceName = "-1";
            }
        }else if(builder.object != null){
            idName = builder.object.getClass().getName();
        }
        writeLog(cuurentClass , lineNumber , idName, idResourceName, methodName, extra, logger);
    }

    /**
     * Parts appear in this order: class, line, related class, id name, method, extra. The extra
     * follows ":" directly, so with a null method name it attaches to the preceding part. For
     * example, class "Main", line "42", view id "ok", method "onClick" and no extra give the class
     * and line, then "->" related class, "->id name:ok", and "->" method onClick.
     */
    private static void writeLog(String currentClass, String lineNumber, String idName, String idResourceName, String methodName, String extra, BehaviorLog.Logger logger) {
        StringBuilder builder = new StringBuilder();

        if (currentClass != null) {
            builder.append("当前类:");
            builder.append(currentClass);
        }
        if(lineNumber != null){
            builder.append(",代码行号:");
            builder.append(lineNumber);
        }
        if (idName != null) {
            builder.append(separator);
            builder.append("关联类:");
            builder.append(idName);
        }
        if (idResourceName != null) {
            builder.append(separator);
            builder.append("id name:");
            builder.append(idResourceName);
        }
        if (methodName != null) {
            builder.append(separator);
            builder.append("方法名:");
            builder.append(methodName);
        }
        if (extra != null) {
            builder.append(":");
            builder.append(extra);
        }
        logger.log("BehaviorLog", builder.toString(), null);
    }
}
