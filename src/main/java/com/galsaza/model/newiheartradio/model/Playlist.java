package com.galsaza.model.newiheartradio.model;

import com.galsaza.model.deezer.DeezerParam;
import java.util.ArrayList;
import java.util.List;

public class Playlist {
    public List<DeezerParam> items = new ArrayList<>();
    public String name;
    public List<Station> stations = new ArrayList<>();
}
