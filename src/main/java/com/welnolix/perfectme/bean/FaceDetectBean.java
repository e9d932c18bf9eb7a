/*
 * Mirrors a face detection response as nested beans. The top level holds a log id, a result count
 * and a list of ResultBean entries. Each ResultBean carries three pose angles, a rotation angle,
 * per-face attributes such as age, gender, race, glasses and expression (several with a matching
 * probability field), a QualitiesBean, a LocationBean box, face shape candidates and two landmark
 * point lists. Every field is private with a public getter and setter whose names keep the field's
 * underscores, so a mapper that works through accessors sees the same underscored names as the
 * fields, such as log_id and rotation_angle. None of the classes validates or derives anything;
 * they only store values.
 */
package com.welnolix.perfectme.bean;

import java.util.List;

/**
 * description：人脸检测反序列化类
 */
public class FaceDetectBean {

    /**
     * A long, not an int, so ids above 2147483647 are kept whole.
     */
    private long log_id;
    /**
     * Stored as given. Nothing keeps it equal to result.size(), so code that walks the faces
     * should use the list and treat this count as a separate value.
     */
    private int result_num;
    /**
     * Null when no list has been set, since no default list is created; check for null before
     * iterating.
     */
    private List<ResultBean> result;

    public long getLog_id() {
        return log_id;
    }

    public void setLog_id(long log_id) {
        this.log_id = log_id;
    }

    public int getResult_num() {
        return result_num;
    }

    public void setResult_num(int result_num) {
        this.result_num = result_num;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * One entry per element of result. All of its members are independent values stored by the
     * setters.
     */
    public static class ResultBean {

        /**
         * A double, like the other probability and angle fields. It stays 0.0 if never set, which
         * cannot be told apart from a real zero.
         */
        private double face_probability;
        private double roll;
        private double pitch;
        private double yaw;
        private double age;
        /**
         * An int code; its probability is kept separately in expression_probablity below.
         */
        private int expression;
        private double expression_probablity;
        /**
         * Null until set. It holds the blur, illumination, completeness, occlusion and type
         * readings for this face.
         */
        private QualitiesBean qualities;
        /**
         * An int code here, while race and gender are strings; each of the three has its own
         * probability field.
         */
        private int glasses;
        /**
         * race and gender are free strings; no set of allowed values is enforced.
         */
        private String race;
        private String gender;
        /**
         * The face's box as four ints (top, left, width, height). It is null until a LocationBean
         * is set.
         */
        private LocationBean location;
        private double beauty;
        /**
         * An int, unlike roll, pitch and yaw, which are doubles.
         */
        private int rotation_angle;
        private double race_probability;
        private double gender_probability;
        private double glasses_probability;
        /**
         * A list of candidate shapes, each with a type string and its probability, so one face can
         * carry several.
         */
        private List<FaceshapeBean> faceshape;
        /**
         * landmark and landmark72 use distinct point classes with the same int x and y shape, so
         * their lists are not interchangeable by type even though the contents look alike.
         */
        private List<LandmarkBean> landmark;
        private List<Landmark72Bean> landmark72;

        public double getFace_probability() {
            return face_probability;
        }

        public void setFace_probability(double face_probability) {
            this.face_probability = face_probability;
        }

        public double getRoll() {
            return roll;
        }

        public void setRoll(double roll) {
            this.roll = roll;
        }

        public double getPitch() {
            return pitch;
        }

        public void setPitch(double pitch) {
            this.pitch = pitch;
        }

        public double getYaw() {
            return yaw;
        }

        public void setYaw(double yaw) {
            this.yaw = yaw;
        }

        public double getAge() {
            return age;
        }

        public void setAge(double age) {
            this.age = age;
        }

        public int getExpression() {
            return expression;
        }

        public void setExpression(int expression) {
            this.expression = expression;
        }

        /**
         * The getter and setter repeat the field's spelling exactly, so the property name is
         * expression_probablity. Renaming one without the others splits the property.
         */
        public double getExpression_probablity() {
            return expression_probablity;
        }

        public void setExpression_probablity(double expression_probablity) {
            this.expression_probablity = expression_probablity;
        }

        public QualitiesBean getQualities() {
            return qualities;
        }

        public void setQualities(QualitiesBean qualities) {
            this.qualities = qualities;
        }

        public int getGlasses() {
            return glasses;
        }

        public void setGlasses(int glasses) {
            this.glasses = glasses;
        }

        public String getRace() {
            return race;
        }

        public void setRace(String race) {
            this.race = race;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }


        public LocationBean getLocation() {
            return location;
        }

        public void setLocation(LocationBean location) {
            this.location = location;
        }


        public double getBeauty() {
            return beauty;
        }

        public void setBeauty(double beauty) {
            this.beauty = beauty;
        }

        public int getRotation_angle() {
            return rotation_angle;
        }

        public void setRotation_angle(int rotation_angle) {
            this.rotation_angle = rotation_angle;
        }

        public double getRace_probability() {
            return race_probability;
        }

        public void setRace_probability(double race_probability) {
            this.race_probability = race_probability;
        }

        public double getGender_probability() {
            return gender_probability;
        }

        public void setGender_probability(double gender_probability) {
            this.gender_probability = gender_probability;
        }

        public double getGlasses_probability() {
            return glasses_probability;
        }

        public void setGlasses_probability(double glasses_probability) {
            this.glasses_probability = glasses_probability;
        }


        public List<FaceshapeBean> getFaceshape() {
            return faceshape;
        }

        public void setFaceshape(List<FaceshapeBean> faceshape) {
            this.faceshape = faceshape;
        }

        public List<LandmarkBean> getLandmark() {
            return landmark;
        }

        public void setLandmark(List<LandmarkBean> landmark) {
            this.landmark = landmark;
        }

        /**
         * Returns the stored list itself, so edits through the returned reference change this
         * bean.
         */
        public List<Landmark72Bean> getLandmark72() {
            return landmark72;
        }

        public void setLandmark72(List<Landmark72Bean> landmark72) {
            this.landmark72 = landmark72;
        }

        /**
         * Groups the quality readings for one face: three ints, a per-region occlusion breakdown
         * and a human/cartoon type pair.
         */
        public static class QualitiesBean {

            /**
             * Named type but holds a TypeBean, not a string; getType() returns that object.
             */
            private TypeBean type;

            /**
             * Holds one int per facial region, from left_eye to chin, and is null until set.
             */
            private OcclusionBean occlusion;
            /**
             * blur, illumination and completeness are ints, unlike the double scores in TypeBean.
             */
            private int blur;
            private int illumination;
            private int completeness;

            public TypeBean getType() {
                return type;
            }

            public void setType(TypeBean type) {
                this.type = type;
            }

            public OcclusionBean getOcclusion() {
                return occlusion;
            }

            public void setOcclusion(OcclusionBean occlusion) {
                this.occlusion = occlusion;
            }

            public int getBlur() {
                return blur;
            }

            public void setBlur(int blur) {
                this.blur = blur;
            }

            public int getIllumination() {
                return illumination;
            }

            public void setIllumination(int illumination) {
                this.illumination = illumination;
            }

            public int getCompleteness() {
                return completeness;
            }

            public void setCompleteness(int completeness) {
                this.completeness = completeness;
            }

            /**
             * Two doubles, human and cartoon, both 0.0 by default.
             */
            public static class TypeBean {
                private double human;
                private double cartoon;

                public double getHuman() {
                    return human;
                }

                public void setHuman(double human) {
                    this.human = human;
                }

                public double getCartoon() {
                    return cartoon;
                }

                public void setCartoon(double cartoon) {
                    this.cartoon = cartoon;
                }
            }

            /**
             * Seven independent int fields, one per facial region, each defaulting to 0.
             */
            public static class OcclusionBean {
                private int left_eye;
                private int right_eye;
                private int nose;
                private int mouth;
                private int right_cheek;
                private int left_cheek;
                private int chin;

                public int getLeft_eye() {
                    return left_eye;
                }

                public void setLeft_eye(int left_eye) {
                    this.left_eye = left_eye;
                }

                public int getRight_eye() {
                    return right_eye;
                }

                public void setRight_eye(int right_eye) {
                    this.right_eye = right_eye;
                }

                public int getNose() {
                    return nose;
                }

                public void setNose(int nose) {
                    this.nose = nose;
                }

                public int getMouth() {
                    return mouth;
                }

                public void setMouth(int mouth) {
                    this.mouth = mouth;
                }

                public int getRight_cheek() {
                    return right_cheek;
                }

                public void setRight_cheek(int right_cheek) {
                    this.right_cheek = right_cheek;
                }

                public int getLeft_cheek() {
                    return left_cheek;
                }

                public void setLeft_cheek(int left_cheek) {
                    this.left_cheek = left_cheek;
                }

                public int getChin() {
                    return chin;
                }

                public void setChin(int chin) {
                    this.chin = chin;
                }
            }
        }

        /**
         * Four ints stored as given; nothing checks that width or height is positive.
         */
        public static class LocationBean {

            private int top;
            private int left;
            private int width;
            private int height;

            public int getTop() {
                return top;
            }

            public void setTop(int top) {
                this.top = top;
            }

            public int getLeft() {
                return left;
            }

            public void setLeft(int left) {
                this.left = left;
            }

            public int getWidth() {
                return width;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public int getHeight() {
                return height;
            }

            public void setHeight(int height) {
                this.height = height;
            }

        }

        /**
         * One shape candidate: a type string with its probability as a double.
         */
        public static class FaceshapeBean {

            private double probability;
            private String type;

            public double getProbability() {
                return probability;
            }

            public void setProbability(double probability) {
                this.probability = probability;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        /**
         * An integer point, so any fractional coordinate must be rounded before it is stored here.
         */
        public static class LandmarkBean {

            private int x;
            private int y;

            public int getX() {
                return x;
            }

            public void setX(int x) {
                this.x = x;
            }

            public int getY() {
                return y;
            }

            public void setY(int y) {
                this.y = y;
            }
        }

        /**
         * Has the same fields and accessors as LandmarkBean but is a separate class, so a
         * Landmark72Bean cannot be passed where a LandmarkBean is expected.
         */
        public static class Landmark72Bean {

            private int x;
            private int y;

            public int getX() {
                return x;
            }

            public void setX(int x) {
                this.x = x;
            }

            public int getY() {
                return y;
            }

            public void setY(int y) {
                this.y = y;
            }
        }
    }
}
