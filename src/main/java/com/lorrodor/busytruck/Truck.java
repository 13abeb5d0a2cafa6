/*
 * Holds the player's truck: its grid cell, the money collected and on/off flags for boost,
 * slowdown, double points and full. updatePositions moves the cell one step and wraps it across
 * the map edges, and TestCollision checks that cell against the maze walls.
 */
package com.lorrodor.busytruck;

class Truck
{

  private float money = 0;
  private boolean boost = false;
  private boolean slowdown = false;
  private boolean doublepoints = false;
  static final int INITIAL_POSX = 6;
  static final int INITIAL_POSY = 6;
  private Particle mtruck = null;
  /**
   * Fixed at 6; no method changes it.
   */
  private int capacity = 6;
  private boolean isFull = false;
  
  
  Truck()
  {
    initialise();
  }  


  
  public void initialise()
  {
	// A new Particle is made instead of moving the old one, so a Particle reference taken earlier
	// from getParticle stops tracking the truck.
	mtruck = new Particle(INITIAL_POSX, INITIAL_POSY);    
  }
  
  
  public void reset()
  {
	// Reset clears money, boost and double points but leaves slowdown and the full flag as they
	// were.
	initialise();
    money = 0;
    boost = false;
    doublepoints = false;
  }
  
  
  public void setPosition(int x, int y)
  {
	mtruck.MoveParticle(x,y);
  }



/**Calculates the new truck position based on the given direction*/
public void updatePositions(BusyTruckPlayActivity.Direction nextMove, int mWidth, int mHeight)
{
	// UP adds one to y and DOWN subtracts one; any other direction moves right, the same as RIGHT.
	switch ( nextMove )
	{
	  case LEFT:
	     {
		   mtruck.MoveParticle(mtruck.GetX()-1, mtruck.GetY());
		   break;
	     }
	  case RIGHT:
	     {
		   mtruck.MoveParticle(mtruck.GetX()+1, mtruck.GetY()); 
		   break;
		 }     
	  case UP:
	     {
		   mtruck.MoveParticle(mtruck.GetX(), mtruck.GetY()+1);
		   break;
	     }	  
	  case DOWN:
	     {
		   mtruck.MoveParticle(mtruck.GetX(), mtruck.GetY()-1);
		   break;
	     }
	  default:
	     {
		   mtruck.MoveParticle(mtruck.GetX()+1, mtruck.GetY());
		   break;
	     } 
	}
	//Passes through to the opposite edge of the map
	if(mtruck.GetX()<0)
	  mtruck.MoveParticle(mWidth-1, mtruck.GetY()); 
	// Wrap-around example: with width 20, a truck at x 19 moving right reaches 20 and is placed at
	// 0.
	if(mtruck.GetX()>=mWidth)
	  mtruck.MoveParticle(0, mtruck.GetY());
	
	if(mtruck.GetY()<0)
	  mtruck.MoveParticle(mtruck.GetX(), mHeight-1); 
	if(mtruck.GetY()>=mHeight)
	  mtruck.MoveParticle(mtruck.GetX(), 0);
  }
  
  
  public float getPosX()
  {
    return mtruck.posX;
  }
  
  
  public float getPosY()
  {
    return mtruck.posY;
  }
 
  
  public Particle getParticle()
  {
    return mtruck;
  }
  

  public float getMoney()
  {
	return money;
  }  
  
  
  public void addMoney(float addmoney)
  {
	money += addmoney;  
  }
  
 
  public Boolean TestCollision(Maze m)
  {
	if(m.TestCollision(mtruck))
	  return true;   
	else
	  return false;
  }
 
  
  public boolean isBoost() {
	return boost;
  }
  
  public void setBoost(boolean boost) {
	this.boost = boost;
  }
  
  public boolean isDoublepoints() {
	return doublepoints;
  }
  
  public void setDoublepoints(boolean doublepoints) {
	this.doublepoints = doublepoints;
  }
  
  public boolean isSlowdown() {
	return slowdown;
  }
  
  public void setSlowdown(boolean slowdown) {
	this.slowdown = slowdown;
  }
  
  public int getCapacity() {
    return capacity;
  }
  
  public boolean isFull() {
	return isFull;
  }
  
  public void setFull(boolean isFull) {
    this.isFull = isFull;
  }
  
}
