// Stand-in for PictureSelector 2.x: com.luck.picture.lib.R (the library's R as generated into the app).
// Not the library's code; written from the app's callers only. A library's R ids equal the app's
// ids of the same name, so the value is read from the app's R (com.health.client.common.R, the
// R of the caller's package); 0 (no view has it) while the app's resources do not define the id.
package com.luck.picture.lib;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int picture_left_back = appId("picture_left_back");

        private static int appId(String name) {
            try {
                return Class.forName("com.health.client.common.R$id").getField(name).getInt(null);
            } catch (Exception e) {
                return 0;
            }
        }
    }
}
