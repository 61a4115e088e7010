package com.valrilix.hplovecraftstories;

//The app's shared state
public class ObjectModel {
    public static ScrollPositionSaver scrollPositionSaver;
    public static MainActivity mainActivity;
}
