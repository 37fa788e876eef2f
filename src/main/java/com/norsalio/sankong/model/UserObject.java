/*
 * Plain bean for one user account: an int id plus name, password, address, email and phone
 * strings. Setters store values unchecked, null included. AccountTest fills it from
 * ServerMutual.login and saves it through UserInfoKeeper.
 */
package com.norsalio.sankong.model;

/**
 * 用户信息
 */
public class UserObject {

    /**
     * A primitive int, so a user never given an id reads as 0.
     */
    private int id;//用户ID
    private String name;//用户名
    private String pwd;//密码
    private String address;//地址
    private String email;//邮箱
    private String phone;//电话

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
