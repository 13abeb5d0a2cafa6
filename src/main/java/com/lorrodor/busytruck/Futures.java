package com.lorrodor.busytruck;

import java.util.Random;

/**
 * A market good on the board. Its type picks the sprite and, for a future, the quote that
 * assignFutureData copies in: 0 gold, 1 crude oil, 2 natural gas, 3 soy, 4 corn, 5 wheat.
 */
class Futures extends Particle
{
  private static final Random RANDOM = new Random();

  /**
   * nextInt(NUM_TYPES) yields 0 to 5, one for each type listed above.
   */
  protected int NUM_TYPES = 6;
  private int type = 0;
  private float price = 0;
  private float change = 0;
  private String updateTime = "";
  private String name = "";
  private int weight = 0;

  Futures(int x, int y)
  {
    super(x, y);
  }

  /**
   * Picks a new type and a free cell of the width x height board: not the truck's, not a brick,
   * not the given future's and not a gem's (future and gems may be null).
   */
  public void randomise(int width, int height, Truck truck, Maze maze, Futures future, GemList gems)
  {
    // The type is drawn once; only the cell is redrawn until it is free.
    type = RANDOM.nextInt(NUM_TYPES);
    // Loops until isTaken is false, so the board must hold at least one free cell or this never
    // returns.
    do
    {
      MoveParticle(RANDOM.nextInt(width), RANDOM.nextInt(height));
    } while (isTaken(truck, maze, future, gems));
  }

  /**
   * truck and maze must not be null; future and gems may be.
   */
  private boolean isTaken(Truck truck, Maze maze, Futures future, GemList gems)
  {
    if (TestCollision(truck.getParticle()) || maze.TestCollision(this))
      return true;
    if (future != null && TestCollision(future))
      return true;
    for (int i = 0; gems != null && i < gems.getParticleCount(); i++)
    {
      // GemList exposes only coordinates, so only a gem on the very same cell counts.
      if (gems.getPosX(i) == posX && gems.getPosY(i) == posY)
        return true;
    }
    return false;
  }

  public int getType()
  {
    return type;
  }

  public float getPrice()
  {
    return price;
  }

  public void setPrice(float price)
  {
    this.price = price;
  }

  public float getChange()
  {
    return change;
  }

  public void setChange(float change)
  {
    this.change = change;
  }

  public String getUpdateTime()
  {
    return updateTime;
  }

  public void setUpdateTime(String updateTime)
  {
    this.updateTime = updateTime;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public int getWeight()
  {
    return weight;
  }

  public void setWeight(int weight)
  {
    this.weight = weight;
  }
}
