/*
 * Plain holder for a category's id and name; both are strings and stay null until their setters
 * are called.
 */
package cn.com.valnolia.coaldriver.model;

/**
 * A news category.
 */
public class TypeModel {
    private String id; //类型ID
    private String name; //类型名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
