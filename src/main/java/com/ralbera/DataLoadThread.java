package com.ralbera;

class DataLoadThread extends Thread
{

	final FloatService service;

	DataLoadThread(FloatService floatService)
	{
		super();
		service = floatService;
	}

	@Override
	public void run()
	{
		if (service.loadData(false))
		{
			service.postCreateFloat();
		}
	}
}
