package com.valrilix.hplovecraftstories;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public class ScrollPositionSaver implements Serializable {
    /**
     * Keep this value unchanged, or files written earlier fail to read and load() deletes them and
     * falls back to an empty saver.
     */
    public static final long serialVersionUID = 5664589654715710773L;
    public transient static final String fileName = "lastPosition.data";
    public ConcurrentHashMap<String, DataSetXY> ultimePosizioni= new ConcurrentHashMap<>();
    public ScrollPositionSaver() {
        // Every instance made by this constructor starts its own saver thread; deserialization
        // skips this constructor, so readResolve starts the thread of a saver that load() restores.
        new SaverThread().start();
    }

    private Object readResolve() {
        new SaverThread().start();
        return this;
    }

    //Waits until the positions map is notified, then writes the shared saver to disk
    public class SaverThread extends Thread{
        @Override
        public void run() {
            while(true) {
                try {
                    while(true) {
                        synchronized (ultimePosizioni) {
                            // The wake-up needs notify or notifyAll on this same map while holding
                            // its lock; each wake-up triggers one save.
                            ultimePosizioni.wait();
                        }
                        ScrollPositionSaver.save(ObjectModel.mainActivity, ObjectModel.scrollPositionSaver);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

    }



    /**
     * Static synchronized locks the class, so save and load never run at the same time.
     */
    public synchronized static void save (Context context, ScrollPositionSaver scrollPositionSaver) {
        Log.d("SALVO","0");
        try (
            //We open the file (ready to rewrite it)
            FileOutputStream mioStream = context.openFileOutput(ScrollPositionSaver.fileName,Context.MODE_PRIVATE);
            //We link a Java stream with the opened one (i.e. the one we just opened)
            ObjectOutputStream oos = new ObjectOutputStream(mioStream);
        ) {
            //We write the object
            oos.writeObject(scrollPositionSaver);
            Log.d("SALVO", "1");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }









    public synchronized static ScrollPositionSaver load (Context context) {
        Log.d("LOAD","0");
        ScrollPositionSaver restoredSP =null;
        try (
            //Opens the file and reads in a Java table
            FileInputStream mioStream = context.openFileInput(ScrollPositionSaver.fileName); //Checked, it must be openFILEinput
            ObjectInputStream ois = new ObjectInputStream(mioStream);
        ) {
            //Restores the saver from the stream
            restoredSP = (ScrollPositionSaver) ois.readObject();
            Log.d("LOAD", "1");

        } catch (Exception e) {
            Log.d("LOAD", "ISSUE");
            // A missing file on first run also lands here.
            context.deleteFile(ScrollPositionSaver.fileName);       //If the file is corrupted it gets deleted and a new empty one gets reloaded instead
            e.printStackTrace();
        }
        finally {
            Log.d("LOAD", ""+restoredSP);
            return (restoredSP != null ? restoredSP : new ScrollPositionSaver());
        }
    }


    /**
     * With no explicit serialVersionUID, changing these fields changes the computed one and makes
     * saved files unreadable.
     */
    public static class DataSetXY implements Serializable{
        private int x;
        private int y;

        public DataSetXY(int x, int y){
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "DataSetXY{" +
                    "x=" + x +
                    ", y=" + y +
                    '}';
        }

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
