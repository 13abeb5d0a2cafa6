package com.lorrodor.busytruck;

import java.util.ArrayList;
import java.util.Random;

/**
 * The power-up gems on the board: type 0 diamond (boost), 1 emerald (slow down), 2 ruby (double
 * points).
 */
class GemList
{
  private final Random mRandom = new Random();
  private ArrayList<Gem> mGems = new ArrayList<Gem>();

  public void reset()
  {
    mGems.clear();
  }

  /**
   * Once a frame: every gem ages by one and goes at 0; then, when enabled, a new gem appears with
   * a chance of frequency in 1000.
   */
  public void progress(Boolean enabled, int frequency, int life, int width, int height, Maze maze, Truck truck, Futures future)
  {
    // Walks backwards so remove(i) does not skip the gem after it.
    for (int i = mGems.size()-1; i >= 0; i--)
    {
      mGems.get(i).progress();
      // New gems are added after this loop, so a gem made with life 3 goes on the third call after
      // it.
      if (mGems.get(i).getLife() <= 0)
        mGems.remove(i);
    }

    // nextInt(1000) is 0 to 999, so frequency 39 gives a 3.9% chance a call, and 1000 or more
    // gives a gem every call.
    if (enabled && mRandom.nextInt(1000) < frequency)
    {
      Gem gem = new Gem(0, 0, life);
      // Passing this keeps the new gem off the gems already here; it joins the list only once
      // placed.
      gem.randomise(width, height, truck, maze, future, this);
      mGems.add(gem);
    }
  }

  /**
   * A gem under the truck is used up and sets its power-up on the truck; the direction stays.
   */
  public BusyTruckPlayActivity.Direction doEvent(int width, int height, Maze maze, Truck truck, Futures future, BusyTruckPlayActivity.Direction direction)
  {
    for (int i = mGems.size()-1; i >= 0; i--)
    {
      if (!mGems.get(i).TestCollision(truck.getParticle()))
        continue;
      // Any other type is removed without a power-up.
      switch (mGems.get(i).getType())
      {
        case 0: truck.setBoost(true); break;
        case 1: truck.setSlowdown(true); break;
        case 2: truck.setDoublepoints(true); break;
      }
      mGems.remove(i);
    }
    return direction;
  }

  public int getParticleCount()
  {
    return mGems.size();
  }

  public int getType(int index)
  {
    return mGems.get(index).getType();
  }

  public float getPosX(int index)
  {
    return mGems.get(index).posX;
  }

  public float getPosY(int index)
  {
    return mGems.get(index).posY;
  }

  public int getLife(int index)
  {
    return mGems.get(index).getLife();
  }
}
