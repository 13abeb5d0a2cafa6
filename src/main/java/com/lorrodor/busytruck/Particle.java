/*
 * Marks one integer grid cell; MoveParticle sets it, and TestCollision reports a hit only when
 * both coordinates equal the other particle's.
 */
package com.lorrodor.busytruck;

class Particle
{
  
  protected int posX;
  protected int posY;
  
  Particle(int x, int y)
  {
	posX = x;	  
    posY = y;
  }

  public void MoveParticle(int x, int y)
  {
    posX = x;
    posY = y;
  }
  

  public int GetX()
  {
	return posX;    
  }
  
  public int GetY()
  {
	return posY;  
  }

  public Boolean TestCollision(Particle o)
  {
	  // Return true if colliding  
	  if((this.posX == o.GetX()) && (this.posY == o.GetY()))
	    return true;
	  else
	    return false;  
  }  
 }
