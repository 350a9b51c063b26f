// Stand-in for Simple Facebook's Profile (com.sromku.simple.fb, not served): a Facebook user's
// profile, and the list of fields to ask for. The stand-in signs nobody in, so it makes none.
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.PictureAttributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class Profile {
    /**
     * No code in this stub assigns these fields, so every getter below returns null; the library's
     * Profile carries the values it reads for the signed-in user.
     */
    private String id;
    private String name;
    private String email;
    private String picture;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPicture() {
        return picture;
    }

    public static class Properties {
        public static final String ID = "id";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String NAME = "name";
        public static final String COVER = "cover";
        public static final String WORK = "work";
        public static final String EDUCATION = "education";
        public static final String PICTURE = "picture";
        public static final String EMAIL = "email";

        private final Map<String, PictureAttributes> fields;

        private Properties(Map<String, PictureAttributes> fields) {
            this.fields = fields;
        }

        public static class Builder {
            private final Map<String, PictureAttributes> fields = new LinkedHashMap<>();

            public Builder add(String property) {
                fields.put(property, null);
                return this;
            }

            public Builder add(String property, PictureAttributes attributes) {
                fields.put(property, attributes);
                return this;
            }

            public Properties build() {
                return new Properties(new LinkedHashMap<>(fields));
            }
        }
    }
}
