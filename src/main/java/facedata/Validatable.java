package facedata;

/**
 * 可验证接口，表示对象是否有效
 */
public interface Validatable {

    /**
     * 检查当前对象是否处于有效状态
     *
     * @return true 表示数据有效，false 表示数据无效
     */
    boolean isValid2();
}
