/*
 * Builds the wall bricks for a width-by-height grid and tells whether a cell lands on one; reset
 * clears and rebuilds them for a new size.
 */
package com.lorrodor.busytruck;

import java.util.ArrayList;

class Maze
{
  private int mWidth  = 0;
  private int mHeight = 0;

  private ArrayList<Particle> mBricks   = new ArrayList<Particle>();
  
  Maze( int width, int height )
  {    
    reset(width,height);
  }
  
  public void reset( int width, int height )
  {
    mWidth  = width;
    mHeight = height;
    mBricks.clear();

    buildWalls();
  }
    
  private void buildWalls()
  {
	  int i,j;
	  
	  //Right and left walls
	  for( i=0; i<=1; i++ )
	  {
		  // Side walls fill the rows below a third and from two thirds on, leaving a gap in the
		  // middle: height 9 gives rows 0-2 and 6-8.
		  for( j=0; j< mHeight/3.0; j++ )
		  {
	        mBricks.add( new Particle( i*(mWidth-1), j) );
		  }

	      for( j=mHeight*2/3; j< mHeight; j++ )
	      {
	        mBricks.add( new Particle( i*(mWidth-1), j) );
	      }
	  }
	  	  
      //Top and Bottom walls
      for( j=0; j<=1; j++ )
      {
		  // Columns run from 1 to just before mWidth-1 because the side walls already hold the
		  // corner cells.
		  for( i=1; i< mWidth/3.0; i++ )
		  {
	        mBricks.add( new Particle( i, j*(mHeight-1)) );
		  }

	      for( i=mWidth*2/3; i<mWidth-1; i++ )
	      {
	        mBricks.add( new Particle( i, j*(mHeight-1) ) );
	      }
      }
  }
  
  public int getParticleCount()
  {
    return mBricks.size();
  }

  public float getPosX( int index )
  {
    return mBricks.get(index).posX;
  }
  
  public float getPosY( int index )
  {
	  return mBricks.get(index).posY;
  }

  public Particle getParticle( int index )
  {
	  return mBricks.get(index);
  }
    
  public Boolean TestCollision(Particle o) {
	  
	// Returns true at the first brick in the same cell.
	for( int i=mBricks.size()-1; i>=0; i-- )
	{
	  if(mBricks.get(i).TestCollision(o))
		  return true;
	}
	
	return false;
  }
}
