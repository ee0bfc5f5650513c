/*
 * Holds one server entry, with its id, name, IP, port, protocol, type, usability and delay, and
 * passes it between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * must handle the same eleven fields in the same order, because a Parcel stores values by position
 * rather than by name. toString gives compact JSON text of a subset of the fields rather than the
 * whole object.
 */
package com.green.booster.netlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class XianLu implements Parcelable {
    private String id;
    private String name;
    private String ip;
    /**
     * protocol and digest have no accessors here, so they are set only when an instance is rebuilt
     * from a parcel.
     */
    private String protocol;
    private int iptype;
    private int port;
    private String digest;
    private int canuse;
    private int delay;
    /**
     * Starts as a hex color string until setPingColor replaces it; the current value is written to
     * the parcel.
     */
    private String pingColor = "#333333";
    private String typeName;

    public XianLu() {

    }

    /**
     * Reads in exactly the order writeToParcel writes. Swapping two reads of the same type would
     * silently put values in the wrong fields, and a type mismatch would shift every later read.
     */
    public XianLu(Parcel in) {
        id = in.readString();
        name = in.readString();
        ip = in.readString();
        protocol = in.readString();
        iptype = in.readInt();
        port = in.readInt();
        digest = in.readString();
        canuse = in.readInt();
        delay = in.readInt();
        pingColor = in.readString();
        typeName = in.readString();
    }

    /**
     * Required by the Parcelable contract so that Android can rebuild single instances and arrays
     * from a parcel.
     */
    public static final Creator<XianLu> CREATOR = new Creator<XianLu>() {
        @Override
        public XianLu createFromParcel(Parcel in) {
            return new XianLu(in);
        }

        @Override
        public XianLu[] newArray(int size) {
            return new XianLu[size];
        }
    };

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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getIptype() {
        return iptype;
    }

    public void setIptype(int iptype) {
        this.iptype = iptype;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getCanuse() {
        return canuse;
    }

    public void setCanuse(int canuse) {
        this.canuse = canuse;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public String getPingColor() {
        return pingColor;
    }

    public void setPingColor(String pingColor) {
        this.pingColor = pingColor;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel contents carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(ip);
        dest.writeString(protocol);
        dest.writeInt(iptype);
        dest.writeInt(port);
        dest.writeString(digest);
        dest.writeInt(canuse);
        dest.writeInt(delay);
        dest.writeString(pingColor);
        dest.writeString(typeName);
    }

    @Override
    public String toString() {
        return createToString();
    }

    /**
     * Outputs port, name, ip, canuse, typename and id only; protocol, iptype, digest, delay and
     * pingColor are left out. If any put throws JSONException, the empty string is returned
     * instead of partial JSON.
     */
    private String createToString() {
        String data = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("port", port);
            jsonObject.put("name", name);
            jsonObject.put("ip", ip);
            jsonObject.put("canuse", canuse);
            jsonObject.put("typename", typeName);
            jsonObject.put("id", id);
            data = jsonObject.toString();
        } catch (JSONException e) {
        }
        return data;
    }
}
