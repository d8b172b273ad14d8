/*
 * Keeps one shared cache of provinces, cities and zones, filled either through the setters or
 * lazily from raw JSON resources on the first request for each list. Every getter hands back a new
 * list, so callers can change it without touching the cache. readFromJson opens a raw resource as
 * UTF-8 text and lets Gson parse it into an array, which the getters copy into the cached lists.
 */
package branovio.instance;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import branovio.Application;
import branovio.R;
import branovio.model.City;
import branovio.model.Province;
import branovio.model.Zone;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

public class ZoneInstance {

    /**
     * Created when the class loads; all callers share its cached lists.
     */
    private final static ZoneInstance instance = new ZoneInstance();

    private ArrayList<Province> provinces;
    private ArrayList<City> cities;
    private ArrayList<Zone> zones;

    public static final Gson GSON = Application.GSON;

    public static ZoneInstance getInstance() {
        return instance;
    }

    private ZoneInstance() {

    }

    public void setProvinces(ArrayList<Province> provinces) {
        this.provinces = provinces;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }

    public void setZones(ArrayList<Zone> zones) {
        this.zones = zones;
    }

    /**
     * Keeps cities whose province ID equals the given province's ID and skips null entries; for
     * example, a province with ID 8 gets back just the cities whose getProvincesID is 8.
     */
    public ArrayList<City> getCities(Province province, Context context) {
        ArrayList<City> cities = new ArrayList<>();
        if (this.cities != null) {
            for (City city : this.cities)
                if (city != null && city.getProvincesID() == province.getID())
                    cities.add(city);
        } else {
            // On a first call with no cache, all cities are read once and kept, then filtered as
            // in the cached case.
            City[] temp = readFromJson(R.raw.cities, context, City[].class);
            this.cities = new ArrayList<>();
            Collections.addAll(this.cities, temp);
            for (City city : this.cities)
                if (city != null && city.getProvincesID() == province.getID())
                    cities.add(city);
        }
        return cities;
    }

    public ArrayList<Zone> getZones(City city, Context context) {
        ArrayList<Zone> zones = new ArrayList<>();
        // Any city other than Tehran yields an empty list without reading the zones resource;
        // Tehran gets every zone.
        if (!city.isTehran())
            return zones;
        else if (this.zones != null) zones = new ArrayList<>(this.zones);
        else {
            Zone[] temp = readFromJson(R.raw.zones, context, Zone[].class);
            this.zones = new ArrayList<>();
            Collections.addAll(this.zones, temp);
            zones = new ArrayList<>(this.zones);
        }
        return zones;
    }

    public ArrayList<Province> getProvinces(Context context) {
        ArrayList<Province> provinces;
        if (this.provinces != null) provinces = new ArrayList<>(this.provinces);
        else {
            Province[] temp = readFromJson(R.raw.provinces, context, Province[].class);
            this.provinces = new ArrayList<>();
            Collections.addAll(this.provinces, temp);
            provinces = new ArrayList<>(this.provinces);
        }
        return provinces;
    }

    /**
     * Any failure while opening or parsing is printed and leaves the result null.
     */
    private <T> T readFromJson(int resource, Context context, Class<T> tClass) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        JsonReader jsonReader = null;
        T x = null;
        try {
            inputStream = context.getResources().openRawResource(resource);
            inputStreamReader = new InputStreamReader(inputStream, "UTF8");
            bufferedReader = new BufferedReader(inputStreamReader);
            jsonReader = new JsonReader(bufferedReader);
            x = GSON.fromJson(jsonReader, tClass);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Readers are closed from the outermost inward; a failure while closing is printed and
            // does not replace the result.
            try {
                if (jsonReader != null) jsonReader.close();
                if (bufferedReader != null) bufferedReader.close();
                if (inputStreamReader != null) inputStreamReader.close();
                if (inputStream != null) inputStream.close();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return x;
    }
}
