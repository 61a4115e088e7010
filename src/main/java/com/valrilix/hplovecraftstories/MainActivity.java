package com.valrilix.hplovecraftstories;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObjectModel.mainActivity = this;
        //Brings back the positions saved before; the saver thread writes through this activity
        ObjectModel.scrollPositionSaver = ScrollPositionSaver.load(this);
    }
}
